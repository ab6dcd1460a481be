// Stand-in for a payment SDK's string helper: only the member the project calls.
package com.mokredit.payment;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
