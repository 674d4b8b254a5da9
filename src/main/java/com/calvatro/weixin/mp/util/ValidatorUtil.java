/*
 * Validates any object against its javax.validation annotations with one shared Validator.
 * Failures become a single ConstraintViolationException whose message lists the messages.
 */
package com.calvatro.weixin.mp.util;

import java.util.Set;
import java.util.stream.Collectors;

import javax.validation.ConstraintViolation;
import javax.validation.ConstraintViolationException;
import javax.validation.Validation;
import javax.validation.Validator;

/**
 * 按 javax.validation 注解校验对象
 */
public class ValidatorUtil {

    /**
     * Built once, when the class loads, and reused for every call.
     */
    private static final Validator VALIDATOR = Validation.buildDefaultValidatorFactory().getValidator();

    private ValidatorUtil() {
    }

    /**
     * 校验不通过时抛出 ConstraintViolationException，消息为各项失败的提示
     */
    public static void validate(Object object) {
        Set<ConstraintViolation<Object>> violations = VALIDATOR.validate(object);
        // When there are no violations the method simply returns.
        if (!violations.isEmpty()) {
            // Set order is unspecified, so the messages are sorted to keep the text stable. For
            // example, a card missing only color yields exactly "color is null".
            String message = violations.stream().map(ConstraintViolation::getMessage).sorted().collect(Collectors.joining(","));
            throw new ConstraintViolationException(message, violations);
        }
    }
}
