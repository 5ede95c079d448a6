/*
 * Returns the first type argument a class gives its direct superclass, or null when that
 * superclass is not parameterized.
 */
package com.ft.lhb.network;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class Utils {
    public static <E> Class<E> getSuperTypeArgument(Class<?> subType) {
        Type superType = subType.getGenericSuperclass();
        Class<E> typeArgument = null;
        if (superType instanceof ParameterizedType) {
            // class X extends SimpleCallBack<JSONObject> yields JSONObject.class; an argument that
            // is itself generic, such as List<String>, is not a Class and makes this cast throw.
            typeArgument = (Class<E>) ((ParameterizedType)superType).getActualTypeArguments()[0];
        }
        return typeArgument;
    }
}
