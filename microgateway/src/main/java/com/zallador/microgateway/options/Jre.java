package com.zallador.microgateway.options;

/**
 * JRE specification with directory assignment
 *
 */
public enum Jre {
	/**
	 * The enum value is the suffix of the JRE directory and the text used to look it up.
	 */
	NONE("none"),
    LINUX("linux"),
    LINUX_MUSL("linux-musl"),
    ;


	private String value;

	Jre(String value) {
		this.value = value;
	}

	/**
	 * JRE directory name for current JRE
	 * 
	 * @return String jre directory name, i.e. microgateway-jre-linux
	 */
	public String directoryName() {
		return "microgateway-jre-" + value;
	}

	@Override
	public String toString() {
		return value;
	}

	/**
	 * Return JRE as enumeration.
	 * 
	 * @param value jre name
	 * @return Jre
	 */
	public static Jre getEnum(String value) {
		// The lookup is an exact, case-sensitive match on the value, not on the enum name.
		for (Jre jre: values()) {
			if (jre.toString().equals(value)) {
				return jre;
			}
		}
		// Unknown names, including null, fail instead of falling back to NONE.
		throw new IllegalArgumentException("invalid jre: " + value);
	}
}
