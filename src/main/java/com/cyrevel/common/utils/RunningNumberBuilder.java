/*
 * Builds a RunningNumber entity through chained setters and saves it only after checking its
 * fields. create fixes the category, and the set methods fill in the prefix, suffix, length,
 * starting value and step, each returning the builder. generate validates and then calls
 * createEntity with the same session.
 */
package com.cyrevel.common.utils;

import cn.com.cyrevel.framework.service.EntityService;
import cn.com.cyrevel.framework.service.ExtendSqlService;
import cn.com.cyrevel.framework.utils.StringUtils;

import com.cyrevel.common.domain.RunningNumber;
import com.cyrevel.common.exception.RunningNumberException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * <pre>
 * RunningNumber构造辅助类,实现流水号对象的创建和保存.
 * </pre>
 */
public class RunningNumberBuilder implements Serializable
{
    private static final long serialVersionUID = -7364114432269976276L;

    /**
     * Every setter writes straight into this one entity, which generate saves.
     */
    private RunningNumber runningNumber = new RunningNumber();

    public static RunningNumberBuilder create(String category)
    {
        return new RunningNumberBuilder(category);
    }

    private RunningNumberBuilder(String category)
    {
        runningNumber.setCategory(category);
    }

    public RunningNumberBuilder setPreFix(String preFix)
    {
        runningNumber.setPreFix(preFix);
        return this;
    }

    public RunningNumberBuilder setSufFix(String sufFix)
    {
        runningNumber.setSufFix(sufFix);
        return this;
    }

    public RunningNumberBuilder setNumberLength(int numberLength)
    {
        runningNumber.setNumberLength(numberLength);
        return this;
    }

    public RunningNumberBuilder setInitValue(long initValue)
    {
        runningNumber.setCurrentValue(initValue);
        return this;
    }

    public RunningNumberBuilder setSetp(int step)
    {
        runningNumber.setStepNumber(step);
        return this;
    }

    /**
     * Validation and creation run as two separate calls, so nothing is saved when validate throws.
     */
    public void generate(EntityService entityService, ExtendSqlService sqlService, String sessionId)
            throws RunningNumberException
    {
        validate(entityService, sessionId);
        entityService.createEntity(runningNumber, sessionId);
    }

    /**
     * 保存之前验证
     * 
     * @throws RunningNumberException
     */
    private void validate(EntityService entityService, String sessionId)
            throws RunningNumberException
    {
        // Checks run in order and stop at the first failure: category present and alphanumeric,
        // initial value at least 0, step and length above 0, then uniqueness.
        String category = runningNumber.getCategory();
        String preFix = runningNumber.getPreFix();

        // 判断类型非空且只由字母和数字组成
        if (StringUtils.isEmpty(category))
        {
            throw new RunningNumberException("流水号类型不能为空!");
        }
        if (!StringUtils.isAlphaNumeric(category))
        {
            throw new RunningNumberException("流水号类型只能由数字和字母组成!");
        }

        if (runningNumber.getCurrentValue() < 0)
        {
            throw new RunningNumberException("流水号初始值不能小于零!");
        }
        if (runningNumber.getStepNumber() <= 0)
        {
            throw new RunningNumberException("流水号增长值不能小于等于零!");
        }
        if (runningNumber.getNumberLength() <= 0)
        {
            throw new RunningNumberException("流水号长度不能小于等于零!");
        }

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("category", category);
        params.put("preFix", preFix);
        // Category and prefix together form the business key, so the same category may exist again
        // under a different prefix; a null prefix is passed as is.
        RunningNumber existing = entityService.getEntityByBizKey(
                RunningNumber.class, params, sessionId);
        if (existing != null)
        {
            throw new RunningNumberException("流水号类型[" + category + "]-[" + preFix + "]不能重复");
        }
    }
}
