/*
 * Mapped superclass for stored-file records. The name, size, type and two path parts are columns,
 * and getFilePath joins them into one path. The path parts are concatenated directly, so
 * relativePath must bring its own leading separator; basePath "target/upload" with relativePath
 * "/a" gives the directory "target/upload/a". The full constructor records the creator through the
 * inherited setCreator and leaves updated unset.
 */
package com.cyrevel.common.domain;

import cn.com.cyrevel.framework.domain.AbstractBaseEntity;

import java.io.File;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

/**
 * 附件基类：文件存放在 basePath + relativePath 目录下，文件名为 name
 */
@MappedSuperclass
public abstract class AbstractDocument extends AbstractBaseEntity {

	/** 文件名 */
	@Column(name="NAME")
	private String name;

	/** 文件大小 */
	@Column(name="FILE_SIZE")
	private long size;

	/** 基准路径 */
	@Column(name="BASE_PATH")
	private String basePath;

	/** 相对路径 */
	@Column(name="RELATIVE_PATH")
	private String relativePath;

	/** 附件类型 */
	@Column(name="TYPE")
	private String type;

	/**
	 * No-arg constructor for JPA, which fills the fields itself.
	 */
	public AbstractDocument() {

	}

	public AbstractDocument(String name, long size, String basePath, String relativePath,
			String type, String userId) {
		this.name = name;
		this.size = size;
		this.basePath = basePath;
		this.relativePath = relativePath;
		this.type = type;
		// userId is stored as the inherited creator.
		setCreator(userId);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getBasePath() {
		return basePath;
	}

	public void setBasePath(String basePath) {
		this.basePath = basePath;
	}

	public String getRelativePath() {
		return relativePath;
	}

	public void setRelativePath(String relativePath) {
		this.relativePath = relativePath;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/** 文件所在目录 */
	public String getPath() {
		// A null part is printed as the text "null".
		return basePath + relativePath;
	}

	/** 文件完整路径 */
	public String getFilePath() {
		// File.separator depends on the platform, so the same record yields a different path on
		// Windows and on Unix.
		return getPath() + File.separator + name;
	}
}
