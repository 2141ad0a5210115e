/*
 * JPA entity for T_COMMON_RUNNING_NUMBER. The unique constraint on CATEGORY allows one row per
 * category. Each row stores a prefix, a suffix, a digit length (default 6), a step (default 1) and
 * the current counter value (starting at 0).
 */
package com.cyrevel.common.domain;

import cn.com.pzhsteel.mes.domain.AbstractEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.UniqueConstraint;

@Entity
@Table(name="T_COMMON_RUNNING_NUMBER", uniqueConstraints= @UniqueConstraint(columnNames={"CATEGORY"}))
public class RunningNumber extends AbstractEntity {

	/** 种类 */
	public static final String CATEGORY = "category";
	
	/** 种类 */
	@Column(name="CATEGORY")
	private String category;
	
	/** 前缀 */
	@Column(name="PRE_FIX")
	private String preFix;
	
	/** 后缀 */
	@Column(name="SUF_FIX")
	private String sufFix;
	
	/** 数字生成的长度 */
	@Column(name="NUMBER_LENGTH")
	private int numberLength = 6;

	/** 一次流程步数 */
	@Column(name="STEP_NUMBER")
	private int stepNumber = 1;
	
	/** 当前值 */
	@Column(name="CURRENT_VALUE")
	private long currentValue = 0;
	
	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getPreFix() {
		return preFix;
	}

	public void setPreFix(String preFix) {
		this.preFix = preFix;
	}

	public String getSufFix() {
		return sufFix;
	}

	public void setSufFix(String sufFix) {
		this.sufFix = sufFix;
	}

	public int getNumberLength() {
		return numberLength;
	}

	public void setNumberLength(int numberLength) {
		this.numberLength = numberLength;
	}
	
	public int getStepNumber() {
		return stepNumber;
	}

	public void setStepNumber(int stepNumber) {
		this.stepNumber = stepNumber;
	}

	public long getCurrentValue() {
		return currentValue;
	}

	public void setCurrentValue(long currentValue) {
		this.currentValue = currentValue;
	}

	@Override
	public int hashCode() {
		// Every instance hashes to the same bucket.
		return 0;
	} 
	 
    @Override
    public boolean equals(final Object other) {
        // Returns false for any argument, including the same instance, so no two RunningNumber
        // objects are ever equal through equals.
        return false;
    }

    @Override
    public String toString() {
        // Lists all six stored fields, unlike Document, whose text form shows only the id.
        StringBuilder builder = new StringBuilder();
		builder.append("RunningNumber [category=");
		builder.append(category);
		builder.append(", preFix=");
		builder.append(preFix);
		builder.append(", sufFix=");
		builder.append(sufFix);
		builder.append(", numberLength=");
		builder.append(numberLength);						
		builder.append(", stepNumber=");
		builder.append(stepNumber);
		builder.append(", currentValue=");
		builder.append(currentValue);
		builder.append("]");
		return builder.toString();
    }
    
}
