/*
 * Carries no values; toString always returns InitParams{}.
 */
package com.taltevel.helper.model;

/**
 * 初始化参数，此渠道无需额外参数
 */
public class InitParams {

    @Override
    public String toString() {
        return "InitParams{}";
    }
}
