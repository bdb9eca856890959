/*
 * Holds one selectable bank's code, display name and icon path; MainActivity parses a list of
 * these from JSON, BankAdapter shows them, and the tapped entry's code is sent as the payment
 * type.
 */
package com.evvinia.test;

import java.io.Serializable;

public class Bank implements Serializable {
    private String bankCode;
    private String bankIconPath;
    private String bankName;

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getBankIconPath() {
        return bankIconPath;
    }

    public void setBankIconPath(String bankIconPath) {
        this.bankIconPath = bankIconPath;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }
}
