package rallalin.com.amyx_android_falcon_sale.entities;

import java.util.List;

/**
 * Both lists are null until they are set. The getters return the stored lists themselves, not
 * copies.
 */
public class TransportAndBranchOffice {
    private List<ObjectInfo> branchOffices;
    private List<ObjectInfo> transports;

    public TransportAndBranchOffice() {

    }

    public List<ObjectInfo> getBranchOffices() {
        return this.branchOffices;
    }

    public List<ObjectInfo> getTransports() {
        return this.transports;
    }

    public void setBranchOffices(List<ObjectInfo> branchOffices) {
        this.branchOffices = branchOffices;
    }

    public void setTransports(List<ObjectInfo> transports) {
        this.transports = transports;
    }
}
