/*
 * JPA entity for rows of T_COMMON_DOCUMENT. It adds five int permission flags to the inherited
 * document fields. Equality, hash code and text form depend only on the id.
 */
package com.cyrevel.common.domain;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

@Entity
@Table(name="T_COMMON_DOCUMENT")
public class Document extends AbstractDocument {

	/** 下载权限 */
	@Column(name="DOWNLOAD_ABLE")
	private int downloadAble;
	
	/** 编辑权限 */
	@Column(name="EDIT_ABLE")
	private int editAble;
	
	/** 删除权限 */
	@Column(name="DELETE_ABLE")
	private int deleteAble;
	
	/** 查看权限 */
	@Column(name="veiw_ABLE")
	private int viewAble;
	
	/** 上传文件权限 */
	@Column(name="UPLOAD_ABLE")
	private int uploadAble;

	public Document() {

	}
	
	/**
	 * Passes all file details straight to the inherited constructor; the permission flags stay at
	 * 0 until set.
	 */
	public Document(String name, long size, String basePath, String relativePath,
			String type, String userId) {
		super(name, size, basePath, relativePath, type, userId);
	}

	public int getDownloadAble() {
		return downloadAble;
	}

	public void setDownloadAble(int downloadAble) {
		this.downloadAble = downloadAble;
	}

	public int getEditAble() {
		return editAble;
	}

	public void setEditAble(int editAble) {
		this.editAble = editAble;
	}

	public int getDeleteAble() {
		return deleteAble;
	}

	public void setDeleteAble(int deleteAble) {
		this.deleteAble = deleteAble;
	}

	public int getViewAble() {
		return viewAble;
	}

	public void setViewAble(int viewAble) {
		this.viewAble = viewAble;
	}
	
	public int getUploadAble() {
		return uploadAble;
	}

	public void setUploadAble(int uploadAble) {
		this.uploadAble = uploadAble;
	}

	/**
	 * Sets all five flags in one call, in the parameter order download, edit, delete, view,
	 * upload.
	 */
	public void confOperation(int downloadAble, int editAble, int deleteAble,
			int viewAble, int uploadAble) {
		this.downloadAble = downloadAble;
		this.editAble = editAble;
		this.deleteAble = deleteAble;
		this.viewAble = viewAble;
		this.uploadAble = uploadAble;
	}

	@Override
	public int hashCode() {
		// Hash uses only the id, keeping it consistent with equals.
		return new HashCodeBuilder().append(getId()).toHashCode();
	}
	 
    @Override
    public boolean equals(final Object other) {
        // instanceof lets subclasses compare equal to a Document that has the same id.
        if (!(other instanceof Document)) {
            return false;
        }
        Document castOther = (Document) other;
        // Two documents whose ids are both null also compare equal, since EqualsBuilder treats two
        // nulls as equal.
        return new EqualsBuilder().append(getId(), castOther.getId()).isEquals();
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).append("id", getId()).toString();
    }
	
}
