/*
 * Singleton CodeFilter that accepts a code only when EnumLookup2.fromNumber returns non-null for
 * it.
 */
package unnamed;

final class ValidCodeChecker implements CodeFilter {
	
	static final CodeFilter			instance			= new ValidCodeChecker();
	
	private ValidCodeChecker() {
		
	}
	
	@Override
	public final boolean isValid(int code) {
		return EnumLookup2.fromNumber(code) != null;
	}
}
