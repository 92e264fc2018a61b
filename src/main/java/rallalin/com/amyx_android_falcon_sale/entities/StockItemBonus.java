/*
 * Pairs a list of StockItemBonusObjectInfo with a list of StockItemBonusResultObjectInfo. Both
 * start null, and the getters return the stored lists rather than copies. Nothing keeps the two
 * lists the same length or lined up by index.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

import java.util.List;

public class StockItemBonus {
    private List<StockItemBonusObjectInfo> bonuses;
    private List<StockItemBonusResultObjectInfo> bonusesResult;

    public List<StockItemBonusObjectInfo> getBonuses() {
        return bonuses;
    }

    public List<StockItemBonusResultObjectInfo> getBonusesResult() {
        return bonusesResult;
    }

    public void setBonuses(List<StockItemBonusObjectInfo> bonuses) {
        this.bonuses = bonuses;
    }

    public void setBonusesResult(List<StockItemBonusResultObjectInfo> bonusesResult) {
        this.bonusesResult = bonusesResult;
    }
}
