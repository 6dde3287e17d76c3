/*
 * Holds one client's profile as eight strings, set once by the constructor and read back through
 * getters; there are no setters.
 */
package com.np.vsoution;

public class ClientInfoModel {

    /**
     * The empty-string initializers are always overwritten by the constructor, so a null argument
     * is stored and later returned as null.
     */
    private String fullname = "", company = "", username = "", address = "", mobile = "", phone = "", user_type = "", status = "";

    public ClientInfoModel(String fullname, String company, String username, String address, String mobile,
                           String phone, String user_type, String status) {
        this.fullname = fullname;
        this.company = company;
        this.username = username;
        this.address = address;
        this.mobile = mobile;
        this.phone = phone;
        this.user_type = user_type;
        this.status = status;
    }

    public String getFullname() {
        return fullname;
    }

    public String getCompany() {
        return company;
    }

    public String getUsername() {
        return username;
    }

    public String getAddress() {
        return address;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPhone() {
        return phone;
    }

    public String getUser_type() {
        return user_type;
    }

    public String getStatus() {
        return status;
    }
}
