/*
 * Adds the LAYER and CODE columns to the tree entity. The code joins one fixed-width segment per
 * level (TreeConstant.CELL_CODE_LENGTH is 3), so a layer-2 node carries a six-character code such
 * as 001001.
 */
package cn.com.cyrevel.framework.domain;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

/**
 * 编码树节点：layer为层次，code为逐层拼接的编码，如001001
 */
@MappedSuperclass
public abstract class AbstractCodingTreeEntity<T extends AbstractCodingTreeEntity<T>> extends AbstractTreeEntity<T> {
    @Column(name = "LAYER")
    private Integer layer;

    @Column(name = "CODE")
    private String code;

    public Integer getLayer() {
        return layer;
    }

    public void setLayer(Integer layer) {
        this.layer = layer;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
