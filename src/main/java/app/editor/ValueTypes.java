/*
 * Classifies a value into the type codes listed below, or -1 when it fits none, and checks whether
 * a code is one of them.
 */
package app.editor;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.json.JSONObject;

// Type codes: 0 Byte, 1 Short, 2 Integer, 3 Long, 4 Float, 5 Double,
// 6 BigInteger, 7 BigDecimal, 8 String, 9 JSONObject, 10 byte[]
public class ValueTypes {

    public static int getValueType(int type, final Object object) {
        // Type 1 narrows the accepted values to JSONObject and numbers, so a String or byte[]
        // gives -1 there.
        if (1 == type && !(object instanceof JSONObject) && !(object instanceof Number)) {
            return -1;
        }
        // The classes tested are unrelated, so the order of the checks does not change the result.
        if (object instanceof String)
            return 8;
        else if (object instanceof byte[])
            return 10;
        else if (object instanceof JSONObject)
            return 9;
        else if (object instanceof Byte)
            return 0;
        else if (object instanceof Short)
            return 1;
        else if (object instanceof Integer)
            return 2;
        else if (object instanceof Long)
            return 3;
        else if (object instanceof Float)
            return 4;
        else if (object instanceof Double)
            return 5;
        else if (object instanceof BigInteger)
            return 6;
        else if (object instanceof BigDecimal)
            return 7;
        else
            return -1;
    }

    public static boolean isValidType(int type) {
        // True exactly for codes 0 through 10.
        return 0 == type
                || (1 == type)
                || (2 == type)
                || (3 == type)
                || (4 == type)
                || (5 == type)
                || (6 == type)
                || (7 == type)
                || (8 == type)
                || (9 == type)
                || (10 == type);
    }

}
