/*
 * Classifies integer type codes: 1–6 are basic, 7–11 extended, 100 special; isKnownType accepts
 * basic and special only, so 7–11 count as unknown.
 */
package app.editor;

public class TypeChecks {
	public static boolean isKnownType(int type) {
		if(isBasicType(type))
			return true;
		if(isSpecialType(type))
			return true;
		return false;
	}
	
	public static boolean isBasicType(int type) {
		if(type >= 1 && type <= 6)
			return true;
		return false;
	}
	
	public static boolean isExtendedType(int type) {
		if(type >= 7 && type <= 11)
			return true;
		return false;
	}
	
	public static boolean isSpecialType(int type) {
		if(type == 100)
			return true;
		return false;
	}
}
