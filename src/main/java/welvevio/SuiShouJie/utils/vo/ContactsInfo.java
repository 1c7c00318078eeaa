package welvevio.SuiShouJie.utils.vo;

/**
 * One phone entry; pages see the field names as JSON keys.
 */
public class ContactsInfo extends BaseVO {

	private int recordID;
	private String phoneNumber;
	private String name;

	public void setRecordID(int recordID) {
		this.recordID = recordID;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setName(String name) {
		this.name = name;
	}
}
