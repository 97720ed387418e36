/*
 * Lists the build flavors, each with a lowercase code and a display label, and resolves codes back
 * to constants through fromValue.
 */
package enums;

public enum BuildFlavor {

    STANDARD("standard", "V8标准版"),

    LITTLE("little","V9清新版"),
    
    OTHER("other","其他");

    public String value;
    public String label;

    BuildFlavor(String value, String label) {
        this.value = value;
        this.label = label;
    }
    public static BuildFlavor[] all(){
        return new BuildFlavor[] { STANDARD,LITTLE,OTHER};
    }
    /**
     * Lookup ignores case, so "STANDARD" still returns STANDARD; unmatched or null input returns
     * null.
     */
    public static BuildFlavor fromValue(String value) {
    	for(BuildFlavor orderType : values()){
    		if(orderType.getValue().equalsIgnoreCase(value)) return orderType;
    	}
        return null;
    }
    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return value;
    }
}
