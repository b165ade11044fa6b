/*
 * Parses dotted version strings of up to three numeric parts, major.minor.build, and orders them;
 * a missing part counts as zero, so "1.2" equals "1.2.0". equals, hashCode and compareTo all use
 * the same three integers, so equal versions hash alike and compare as 0, and toString always
 * prints all three parts.
 */
package jp.co.beltelio.xcp.plugin.repository;

public final class Version implements Comparable {

    private int major;
    private int minor;
    private int build;

    public Version(String version) {
        if (version == null) {
            throw new NullPointerException("Version");
        }
        String[] a = version.split("\\.", 3);
        if (a.length <= 0) {
            throw new IllegalArgumentException("Invalid format");
        }
        major = Integer.parseInt(a[0]);
        // The length check runs after parsing, so non-numeric text fails first with
        // NumberFormatException; four or more characters, such as "1000" or "0001", are rejected.
        if (a[0].length() > 3) {
            throw new IllegalArgumentException("digit:major");
        }
        minor = (a.length > 1) ? Integer.parseInt(a[1]) : 0;
        // Minor and build are length-checked only when their value is non-zero, so "1.0000" is
        // accepted as 1.0.0 while "1.0001" is rejected.
        if (minor != 0) {
            if (a[1].length() > 3) {
                throw new IllegalArgumentException("digit:minor");
            }
        }
        build = (a.length > 2) ? Integer.parseInt(a[2]) : 0;
        if (build != 0) {
            if (a[2].length() > 3) {
                throw new IllegalArgumentException("digit:build");
            }
        }
    }

    public boolean equals(Object o) {
        if (o instanceof Version) {
            Version v = (Version) o;
            return major == v.major && minor == v.minor && build == v.build;
        } else {
            return false;
        }

    }

    public int hashCode() {
        int ret = 31 * major;
        ret = (ret * 31 + minor);
        ret = (ret * 31 + build);
        return ret;
    }

    public String toString() {
        return "" + major + "." + minor + "." + build;
    }

    /**
     * A non-Version argument throws ClassCastException; major decides first, then minor, then
     * build, so 1.10.0 sorts after 1.9.5.
     */
    public int compareTo(Object o) {
        Version v = (Version) o;

        if (major != v.major) {
            return new Integer(major).compareTo(new Integer(v.major));
        } else if (minor != v.minor) {
            return new Integer(minor).compareTo(new Integer(v.minor));
        } else if (build != v.build) {
            return new Integer(build).compareTo(new Integer(v.build));
        } else {
            return 0;
        }

    }

}
