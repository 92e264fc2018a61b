/*
 * Holds an integer image value and two text lines, set through the constructor or the setters and
 * read back unchanged through the getters.
 */
package rallalin.com.amyx_android_falcon_sale.customobjects;

public class VisorErrorTemplate {

    private String Line1;
    private String Line2;
    private int _Imagen;

    /**
     * Arguments are stored exactly as given, in the order image, first line, second line, with no
     * checks on null text.
     */
    public VisorErrorTemplate(int Imagen, String LinePar1, String LinePar2) {

      _Imagen = Imagen;
        Line1 = LinePar1;
        Line2 = LinePar2;
    }

    public String getLine1() {
        return Line1;
    }

    public String getLine2() {
        return Line2;
    }

    public int get_Imagen() {
        return _Imagen;
    }

    public void setLine1(String line1) {
        Line1 = line1;
    }

    public void setLine2(String line2) {
        Line2 = line2;
    }

    public void set_Imagen(int _imagen) {
        this._Imagen = _imagen;
    }
}
