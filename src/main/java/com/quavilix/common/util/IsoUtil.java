/*
 * Maps two-letter country codes to English display names through a table filled once when the
 * class loads, and formats a lookup as "[code] name", with "Etc" as the fallback.
 */
package com.quavilix.common.util;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class IsoUtil {

	static Logger logger = Logger.getLogger(IsoUtil.class);

	/**
	 * Keyed by upper-case two-letter codes, filled only in the static block below and never
	 * exposed, so its contents do not change after class initialisation.
	 */
	private static final Map<String, String> mIsoCountry;
	static {
		// A HashMap keeps no insertion order, so the order of the puts below matters only if a
		// code were repeated, and then the later name would replace the earlier one.
		mIsoCountry = new HashMap<String, String>();

		// Each put pairs a code with its display name, and that name appears unchanged after the
		// bracketed code in getContryName's result.
		mIsoCountry.put("AF", "Afghanistan");
		mIsoCountry.put("AX", "Aland Islands");
		mIsoCountry.put("AL", "Albania");
		mIsoCountry.put("DZ", "Algeria");
		mIsoCountry.put("AS", "American Samoa");
		mIsoCountry.put("AD", "Andorra");
		mIsoCountry.put("AO", "Angola");
		mIsoCountry.put("AI", "Anguilla");
		mIsoCountry.put("AQ", "Antarctica");
		mIsoCountry.put("AG", "Antigua and Barbuda");
		mIsoCountry.put("AR", "Argentina");
		mIsoCountry.put("AM", "Armenia");
		mIsoCountry.put("AW", "Aruba");
		mIsoCountry.put("AU", "Australia");
		mIsoCountry.put("AT", "Austria");
		mIsoCountry.put("AZ", "Azerbaijan");
		mIsoCountry.put("BS", "Bahamas");
		mIsoCountry.put("BH", "Bahrain");
		mIsoCountry.put("BD", "Bangladesh");
		mIsoCountry.put("BB", "Barbados");
		mIsoCountry.put("BY", "Belarus");
		mIsoCountry.put("BE", "Belgium");
		mIsoCountry.put("BZ", "Belize");
		mIsoCountry.put("BJ", "Benin");
		mIsoCountry.put("BM", "Bermuda");
		mIsoCountry.put("BT", "Bhutan");
		mIsoCountry.put("BO", "Bolivia");
		mIsoCountry.put("BA", "Bosnia and Herzegovina");
		mIsoCountry.put("BW", "Botswana");
		mIsoCountry.put("BV", "Bouvet Island");
		mIsoCountry.put("BR", "Brazil");
		mIsoCountry.put("VG", "British Virgin Islands");
		mIsoCountry.put("IO", "British Indian Ocean Territory");
		mIsoCountry.put("BN", "Brunei Darussalam");
		mIsoCountry.put("BG", "Bulgaria");
		mIsoCountry.put("BF", "Burkina Faso");
		mIsoCountry.put("BI", "Burundi");
		mIsoCountry.put("KH", "Cambodia");
		mIsoCountry.put("CM", "Cameroon");
		mIsoCountry.put("CA", "Canada");
		mIsoCountry.put("CV", "Cape Verde");
		mIsoCountry.put("KY", "Cayman Islands");
		mIsoCountry.put("CF", "Central African Republic");
		mIsoCountry.put("TD", "Chad");
		mIsoCountry.put("CL", "Chile");
		mIsoCountry.put("CN", "China");
		// Hong Kong and Macao have their own codes, so "HK" yields "[HK] Hong Kong, SAR China" and
		// not the "CN" entry.
		mIsoCountry.put("HK", "Hong Kong, SAR China");
		mIsoCountry.put("MO", "Macao, SAR China");
		mIsoCountry.put("CX", "Christmas Island");
		mIsoCountry.put("CC", "Cocos (Keeling) Islands");
		mIsoCountry.put("CO", "Colombia");
		mIsoCountry.put("KM", "Comoros");
		mIsoCountry.put("CG", "Congo (Brazzaville)");
		mIsoCountry.put("CD", "Congo, (Kinshasa)");
		mIsoCountry.put("CK", "Cook Islands");
		mIsoCountry.put("CR", "Costa Rica");
		mIsoCountry.put("CI", "Cote d'Ivoire");
		mIsoCountry.put("HR", "Croatia");
		mIsoCountry.put("CU", "Cuba");
		mIsoCountry.put("CY", "Cyprus");
		mIsoCountry.put("CZ", "Czech Republic");
		mIsoCountry.put("DK", "Denmark");
		mIsoCountry.put("DJ", "Djibouti");
		mIsoCountry.put("DM", "Dominica");
		mIsoCountry.put("DO", "Dominican Republic");
		mIsoCountry.put("EC", "Ecuador");
		mIsoCountry.put("EG", "Egypt");
		mIsoCountry.put("SV", "El Salvador");
		mIsoCountry.put("GQ", "Equatorial Guinea");
		mIsoCountry.put("ER", "Eritrea");
		mIsoCountry.put("EE", "Estonia");
		mIsoCountry.put("ET", "Ethiopia");
		mIsoCountry.put("FK", "Falkland Islands (Malvinas)");
		mIsoCountry.put("FO", "Faroe Islands");
		mIsoCountry.put("FJ", "Fiji");
		mIsoCountry.put("FI", "Finland");
		mIsoCountry.put("FR", "France");
		mIsoCountry.put("GF", "French Guiana");
		mIsoCountry.put("PF", "French Polynesia");
		mIsoCountry.put("TF", "French Southern Territories");
		mIsoCountry.put("GA", "Gabon");
		mIsoCountry.put("GM", "Gambia");
		mIsoCountry.put("GE", "Georgia");
		mIsoCountry.put("DE", "Germany");
		mIsoCountry.put("GH", "Ghana");
		mIsoCountry.put("GI", "Gibraltar");
		mIsoCountry.put("GR", "Greece");
		mIsoCountry.put("GL", "Greenland");
		mIsoCountry.put("GD", "Grenada");
		mIsoCountry.put("GP", "Guadeloupe");
		mIsoCountry.put("GU", "Guam");
		mIsoCountry.put("GT", "Guatemala");
		mIsoCountry.put("GG", "Guernsey");
		mIsoCountry.put("GN", "Guinea");
		mIsoCountry.put("GW", "Guinea-Bissau");
		mIsoCountry.put("GY", "Guyana");
		mIsoCountry.put("HT", "Haiti");
		mIsoCountry.put("HM", "Heard and Mcdonald Islands");
		mIsoCountry.put("VA", "Holy See (Vatican City State)");
		mIsoCountry.put("HN", "Honduras");
		mIsoCountry.put("HU", "Hungary");
		mIsoCountry.put("IS", "Iceland");
		mIsoCountry.put("IN", "India");
		mIsoCountry.put("ID", "Indonesia");
		// Names with commas or parentheses are returned verbatim, so "IR" gives "[IR] Iran,
		// Islamic Republic of".
		mIsoCountry.put("IR", "Iran, Islamic Republic of");
		mIsoCountry.put("IQ", "Iraq");
		mIsoCountry.put("IE", "Ireland");
		mIsoCountry.put("IM", "Isle of Man");
		mIsoCountry.put("IL", "Israel");
		mIsoCountry.put("IT", "Italy");
		mIsoCountry.put("JM", "Jamaica");
		mIsoCountry.put("JP", "Japan");
		mIsoCountry.put("JE", "Jersey");
		mIsoCountry.put("JO", "Jordan");
		mIsoCountry.put("KZ", "Kazakhstan");
		mIsoCountry.put("KE", "Kenya");
		mIsoCountry.put("KI", "Kiribati");
		mIsoCountry.put("KP", "Korea (North)");
		mIsoCountry.put("KR", "Korea (South)");
		mIsoCountry.put("KW", "Kuwait");
		mIsoCountry.put("KG", "Kyrgyzstan");
		mIsoCountry.put("LA", "Lao PDR");
		mIsoCountry.put("LV", "Latvia");
		mIsoCountry.put("LB", "Lebanon");
		mIsoCountry.put("LS", "Lesotho");
		mIsoCountry.put("LR", "Liberia");
		mIsoCountry.put("LY", "Libya");
		mIsoCountry.put("LI", "Liechtenstein");
		mIsoCountry.put("LT", "Lithuania");
		mIsoCountry.put("LU", "Luxembourg");
		mIsoCountry.put("MK", "Macedonia, Republic of");
		mIsoCountry.put("MG", "Madagascar");
		mIsoCountry.put("MW", "Malawi");
		mIsoCountry.put("MY", "Malaysia");
		mIsoCountry.put("MV", "Maldives");
		mIsoCountry.put("ML", "Mali");
		mIsoCountry.put("MT", "Malta");
		mIsoCountry.put("MH", "Marshall Islands");
		mIsoCountry.put("MQ", "Martinique");
		mIsoCountry.put("MR", "Mauritania");
		mIsoCountry.put("MU", "Mauritius");
		mIsoCountry.put("YT", "Mayotte");
		mIsoCountry.put("MX", "Mexico");
		mIsoCountry.put("FM", "Micronesia, Federated States of");
		mIsoCountry.put("MD", "Moldova");
		mIsoCountry.put("MC", "Monaco");
		mIsoCountry.put("MN", "Mongolia");
		mIsoCountry.put("ME", "Montenegro");
		mIsoCountry.put("MS", "Montserrat");
		mIsoCountry.put("MA", "Morocco");
		mIsoCountry.put("MZ", "Mozambique");
		mIsoCountry.put("MM", "Myanmar");
		mIsoCountry.put("NA", "Namibia");
		mIsoCountry.put("NR", "Nauru");
		mIsoCountry.put("NP", "Nepal");
		mIsoCountry.put("NL", "Netherlands");
		mIsoCountry.put("AN", "Netherlands Antilles");
		mIsoCountry.put("NC", "New Caledonia");
		mIsoCountry.put("NZ", "New Zealand");
		mIsoCountry.put("NI", "Nicaragua");
		mIsoCountry.put("NE", "Niger");
		mIsoCountry.put("NG", "Nigeria");
		mIsoCountry.put("NU", "Niue");
		mIsoCountry.put("NF", "Norfolk Island");
		mIsoCountry.put("MP", "Northern Mariana Islands");
		mIsoCountry.put("NO", "Norway");
		mIsoCountry.put("OM", "Oman");
		mIsoCountry.put("PK", "Pakistan");
		mIsoCountry.put("PW", "Palau");
		mIsoCountry.put("PS", "Palestinian Territory");
		mIsoCountry.put("PA", "Panama");
		mIsoCountry.put("PG", "Papua New Guinea");
		mIsoCountry.put("PY", "Paraguay");
		mIsoCountry.put("PE", "Peru");
		mIsoCountry.put("PH", "Philippines");
		mIsoCountry.put("PN", "Pitcairn");
		mIsoCountry.put("PL", "Poland");
		mIsoCountry.put("PT", "Portugal");
		mIsoCountry.put("PR", "Puerto Rico");
		mIsoCountry.put("QA", "Qatar");
		mIsoCountry.put("RE", "Reunion");
		mIsoCountry.put("RO", "Romania");
		mIsoCountry.put("RU", "Russian Federation");
		mIsoCountry.put("RW", "Rwanda");
		// Some names use hyphens and others spaces; the stored text is returned as written, with
		// no normalising.
		mIsoCountry.put("BL", "Saint-Barthelemy");
		mIsoCountry.put("SH", "Saint Helena");
		mIsoCountry.put("KN", "Saint Kitts and Nevis");
		mIsoCountry.put("LC", "Saint Lucia");
		mIsoCountry.put("MF", "Saint-Martin (French part)");
		mIsoCountry.put("PM", "Saint Pierre and Miquelon");
		mIsoCountry.put("VC", "Saint Vincent and Grenadines");
		mIsoCountry.put("WS", "Samoa");
		mIsoCountry.put("SM", "San Marino");
		mIsoCountry.put("ST", "Sao Tome and Principe");
		mIsoCountry.put("SA", "Saudi Arabia");
		mIsoCountry.put("SN", "Senegal");
		mIsoCountry.put("RS", "Serbia");
		mIsoCountry.put("SC", "Seychelles");
		mIsoCountry.put("SL", "Sierra Leone");
		mIsoCountry.put("SG", "Singapore");
		mIsoCountry.put("SK", "Slovakia");
		mIsoCountry.put("SI", "Slovenia");
		mIsoCountry.put("SB", "Solomon Islands");
		mIsoCountry.put("SO", "Somalia");
		mIsoCountry.put("ZA", "South Africa");
		mIsoCountry.put("GS", "South Georgia and the South Sandwich Islands");
		mIsoCountry.put("SS", "South Sudan");
		mIsoCountry.put("ES", "Spain");
		mIsoCountry.put("LK", "Sri Lanka");
		mIsoCountry.put("SD", "Sudan");
		mIsoCountry.put("SR", "Suriname");
		mIsoCountry.put("SJ", "Svalbard and Jan Mayen Islands");
		mIsoCountry.put("SZ", "Swaziland");
		mIsoCountry.put("SE", "Sweden");
		mIsoCountry.put("CH", "Switzerland");
		mIsoCountry.put("SY", "Syrian Arab Republic (Syria)");
		mIsoCountry.put("TW", "Taiwan, Republic of China");
		mIsoCountry.put("TJ", "Tajikistan");
		mIsoCountry.put("TZ", "Tanzania, United Republic of");
		mIsoCountry.put("TH", "Thailand");
		mIsoCountry.put("TL", "Timor-Leste");
		mIsoCountry.put("TG", "Togo");
		mIsoCountry.put("TK", "Tokelau");
		mIsoCountry.put("TO", "Tonga");
		mIsoCountry.put("TT", "Trinidad and Tobago");
		mIsoCountry.put("TN", "Tunisia");
		mIsoCountry.put("TR", "Turkey");
		mIsoCountry.put("TM", "Turkmenistan");
		mIsoCountry.put("TC", "Turks and Caicos Islands");
		mIsoCountry.put("TV", "Tuvalu");
		mIsoCountry.put("UG", "Uganda");
		mIsoCountry.put("UA", "Ukraine");
		mIsoCountry.put("AE", "United Arab Emirates");
		mIsoCountry.put("GB", "United Kingdom");
		// For example, "US" gives "[US] United States of America".
		mIsoCountry.put("US", "United States of America");
		mIsoCountry.put("UM", "US Minor Outlying Islands");
		mIsoCountry.put("UY", "Uruguay");
		mIsoCountry.put("UZ", "Uzbekistan");
		mIsoCountry.put("VU", "Vanuatu");
		mIsoCountry.put("VE", "Venezuela (Bolivarian Republic)");
		mIsoCountry.put("VN", "Viet Nam");
		mIsoCountry.put("VI", "Virgin Islands, US");
		mIsoCountry.put("WF", "Wallis and Futuna Islands");
		mIsoCountry.put("EH", "Western Sahara");
		mIsoCountry.put("YE", "Yemen");
		mIsoCountry.put("ZM", "Zambia");
		mIsoCountry.put("ZW", "Zimbabwe");

	}

	/**
	 * Lookup is an exact, case-sensitive key match: "KR" gives "[KR] Korea (South)", but "kr", "
	 * KR" or a three-letter code gives "Etc".
	 */
	public static String getContryName(final String isoContryCode) {
		// HashMap.get accepts null and returns null, so a null code also ends in "Etc" instead of
		// throwing.
		String mContName = mIsoCountry.get(isoContryCode);

		// Unknown codes return the bare "Etc" without brackets, so that result does not carry the
		// code that was passed.
		if (mContName == null)
			return "Etc";
		else
			return "[" + isoContryCode + "] " + mContName;
	}

}
