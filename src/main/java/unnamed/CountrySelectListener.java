/*
 * Receives the country a user taps in the country-code picker: its dialing code and its second
 * value (the country code or name the adapter hands on).
 */
package unnamed;

public interface CountrySelectListener {

    void onCountrySelected(String telCode, String country);
}
