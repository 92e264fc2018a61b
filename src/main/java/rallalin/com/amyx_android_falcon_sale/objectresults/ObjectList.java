/*
 * Generic wrapper pairing a list with a separately stored total count.
 */
package rallalin.com.amyx_android_falcon_sale.objectresults;

import java.util.ArrayList;
import java.util.List;

public class ObjectList<T>{
    private List<T> list;
    private int totalList;

    /**
     * Starts with an empty ArrayList and a total of 0, so getList is non-null unless setList(null)
     * is called.
     */
    public ObjectList()
    {
        setList(new ArrayList<>());
        setTotalList(0);
    }

    public List<T> getList() {
        return list;
    }

    public int getTotalList() {
        return totalList;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    /**
     * Not derived from list.size(): after setList with three items, totalList stays 0 until this
     * is called.
     */
    public void setTotalList(int totalList) {
        this.totalList = totalList;
    }
}
