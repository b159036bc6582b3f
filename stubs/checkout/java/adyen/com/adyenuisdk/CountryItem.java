// Stand-in for the card-checkout SDK (not served by any registry): a country entry (id, ISO code,
// name) as shown in a spinner.
package adyen.com.adyenuisdk;

public class CountryItem {

    private int id;
    private String code;
    private String name;

    public void setId(int id) {
        this.id = id;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    /** An ArrayAdapter shows this text. */
    @Override
    public String toString() {
        return name;
    }
}
