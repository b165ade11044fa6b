/*
 * Holds a PIN value tagged with a Type, copying the byte array both when it is stored and when it
 * is read back, so changes to a caller's array never reach the stored bytes. Type instances
 * compare by their name string, so two Types built with the same name are equal and hash alike.
 */
package jp.co.beltelio.xcp.smartcardservice;

import java.util.Arrays;

public final class Pin {

    /**
     * SO Pin
     */
    public static Type TYPE_SO = new Type("TYPE_SO");
    /**
     * User Pin
     */
    public static Type TYPE_USER_PIN = new Type("TYPE_USER_PIN");
    /**
     * other0 Pin
     */
    public static Type TYPE_OTHER0 = new Type("TYPE_OTHER0");
    /**
     * other1 Pin
     */
    public static Type TYPE_OTHER1 = new Type("TYPE_OTHER1");
    /**
     * other2 Pin
     */
    public static Type TYPE_OTHER2 = new Type("TYPE_OTHER2");

    private final Type type;
    private final byte[] data;

    /**
     *
     * @param type
     * @param data
     */
    public Pin(Type type, byte[] data){
        // Both arguments are required; a null in either throws NullPointerException before any
        // field is set.
        if (type == null || data == null){
            throw new NullPointerException();
        }

        this.type = type;
        this.data = Arrays.copyOf(data, data.length);
    }

    public Type getType(){
        return type;
    }

    /**
     * @return a copy of the PIN data
     */
    public byte[] getData(){
        return Arrays.copyOf(data, data.length);
    }

    public static class Type {

        private final String name;

        /**
         * @param name
         */
        public Type(String name){
            this.name = name;
        }

        @Override
        public String toString(){
            return name;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            // For a name n the hash is 31 + n.hashCode(); a null name hashes to 31, which fits
            // equals treating two null names as equal.
            return prime + ((name == null) ? 0 : name.hashCode());
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj){
                return true;
            }
            if (obj == null){
                return false;
            }
            // Exact class match means a Type subclass never equals a plain Type, even with the
            // same name.
            if (getClass() != obj.getClass()){
                return false;
            }
            final Type other = (Type) obj;
            if (name == null) {
                if (other.name != null){
                    return false;
                }
            } else if (!name.equals(other.name)){
                return false;
            }
            return true;
        }
    }
}
