/*
 * Describes one payment type offered to a company: its name, whether a credit line or a comment is
 * required, and the label and message texts for that comment. It also carries two timestamps and
 * an action string. Each member only stores and returns its value, with no checks between them.
 */
package rallalin.com.amyx_android_falcon_sale.entities;

import java.util.Date;

public class PaymentTypeByCompany {

    private String paymentTypeId;
    private String name;
    private String companyId;
    /**
     * Both requirement flags start false. Their setters are named setIsCreditLineRequired and
     * setIsCommentRequired, while the getters are isCreditLineRequired and isCommentRequired.
     */
    private boolean isCreditLineRequired;
    private boolean isCommentRequired;
    /**
     * Stored as given and may be null; nothing here links these texts to isCommentRequired.
     */
    private String labelForComment;
    private String msgRequiredForComment;
    private Date __createdAt;
    private Date __updatedAt;
    /**
     * A free string whose value is not checked here.
     */
    private String action;

    public String getAction() {
        return action;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getLabelForComment() {
        return labelForComment;
    }

    public String getMsgRequiredForComment() {
        return msgRequiredForComment;
    }

    public String getName() {
        return name;
    }

    public String getPaymentTypeId() {
        return paymentTypeId;
    }

    public Date get__createdAt() {
        return __createdAt;
    }

    public Date get__updatedAt() {
        return __updatedAt;
    }

    public boolean isCommentRequired() {
        return isCommentRequired;
    }

    public boolean isCreditLineRequired() {
        return isCreditLineRequired;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setIsCommentRequired(boolean commentRequired) {
        isCommentRequired = commentRequired;
    }

    public void setIsCreditLineRequired(boolean creditLineRequired) {
        isCreditLineRequired = creditLineRequired;
    }

    public void setLabelForComment(String labelForComment) {
        this.labelForComment = labelForComment;
    }

    public void setMsgRequiredForComment(String msgRequiredForComment) {
        this.msgRequiredForComment = msgRequiredForComment;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPaymentTypeId(String paymentTypeId) {
        this.paymentTypeId = paymentTypeId;
    }

    public void set__createdAt(Date _createdAt) {
        this.__createdAt = _createdAt;
    }

    public void set__updatedAt(Date _updatedAt) {
        this.__updatedAt = _updatedAt;
    }
}
