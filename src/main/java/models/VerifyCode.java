/*
 * Ebean-persisted SMS verification code, tied to a phone and a type, with a lookup that accepts a
 * code only while it is younger than a given age.
 */
package models;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Id;

import play.db.ebean.Model;

@Entity
public class VerifyCode extends Model {

    @Id
    private Long id;
    private String phone;
    private String verifycode;
    /**
     * The tests store "1" for password-reset codes and "2" for registration codes.
     */
    private String type;
    private Date createtime;

    public static Finder<Long, VerifyCode> find = new Finder<Long, VerifyCode>(Long.class, VerifyCode.class);

    /** The code of that phone, value and type created less than ms milliseconds ago, else null. */
    public static VerifyCode findByVerify(String phone, String verifycode, long ms, String type) {
        // The age bound is strict: with ms 60000, a code created 61000 ms ago falls before the
        // cutoff and gives null; several matching rows make findUnique throw.
        return find.where().eq("phone", phone).eq("verifycode", verifycode).eq("type", type)
                .gt("createtime", new Date(System.currentTimeMillis() - ms)).findUnique();
    }

    public String getVerifycode() {
        return verifycode;
    }

    public void setVerifycode(String verifycode) {
        this.verifycode = verifycode;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCreatetime(Date createtime) {
        this.createtime = createtime;
    }
}
