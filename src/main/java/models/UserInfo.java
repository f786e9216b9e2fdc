/*
 * Ebean-persisted user record keyed by mobile number, carrying a status string and a creation
 * time, with a lookup by mobile.
 */
package models;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;

import play.db.ebean.Model;

@Entity
public class UserInfo extends Model {

    @Id
    private Long id;
    private String mobile;
    private String status;
    private Date createtime;

    public static Finder<Long, UserInfo> find = new Finder<Long, UserInfo>(Long.class, UserInfo.class);

    /**
     * Gives null when no row has that mobile; findUnique throws if more than one row does.
     */
    public static UserInfo findUser(String phone) {
        return find.where().eq("mobile", phone).findUnique();
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }
}
