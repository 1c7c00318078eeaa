/*
 * Reads device contacts through ContactsContract, which needs the READ_CONTACTS permission.
 * getPhoneContacts turns each phone row into a ContactsInfo with a sequential record ID, a
 * digits-only number and a name stripped of quotes. getPeopleNameFromPerson looks up the display
 * name for a number and falls back to the number itself.
 */
package welvevio.SuiShouJie.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import welvevio.SuiShouJie.utils.vo.ContactsInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 功能: 获取手机联系人信息. <br/>
 *
 */
public class ContactsUtils {

	/** 联系人名字的index */
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;
	/** 联系人电话的index */
	private static final int PHONES_NUMBER_INDEX = 1;
	/** 联系人头像ID的index */
	@SuppressWarnings("unused")
	private static final int PHONES_PHOTO_ID_INDEX = 2;

	/**
	 * These index constants must follow the column order of PHONES_PROJECTION below. If the
	 * projection changes, they must change too.
	 */
	private static final int PHONES_CONTACT_ID_INDEX = 3;

	/** 查询的列 */
	private static final String[] PHONES_PROJECTION = new String[] {
			ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
			ContactsContract.CommonDataKinds.Phone.NUMBER,
			ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
			ContactsContract.CommonDataKinds.Phone.CONTACT_ID };

	public static List<ContactsInfo> getPhoneContacts(Context context) {
		ContentResolver resolver = context.getContentResolver();
		// 获取手机联系人
		Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				PHONES_PROJECTION, null, null, null);
		List<ContactsInfo> lists = new ArrayList<ContactsInfo>();
		// IDs start at 1 and count only the rows kept. Rows with an empty number are skipped
		// before the increment.
		int number = 1;
		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
				if(TextUtils.isEmpty(phoneNumber))
					continue;
				
				// 电话前后可能会有空格，消除一下
				phoneNumber = phoneNumber.replaceAll("\\D+", "");
				
				ContactsInfo info = new ContactsInfo();
				info.setRecordID(number++);
				info.setPhoneNumber(phoneNumber);

				String contactName  = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
				if(!TextUtils.isEmpty(contactName)){
					// Removes single and double quotes, so O'Neil becomes ONeil.
					contactName = contactName.replaceAll("'|\"", "");
				}
				info.setName(contactName);
				lists.add(info);
				
			}
			phoneCursor.close();
		}
		return lists;
	}

	
	/**
	 * 获取系统联系人信息
	 */
	public static String getPeopleNameFromPerson(Context context, String address) {
		// 根据电话号码的到联系人 1.显示名字（名字全称） 2.电话号码
		if(!StringUtils.isEmpty(address)){
			String strPerson = null;
			String[] projection = { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Phone.NUMBER };
			
			// CONTENT_FILTER_URI matches stored numbers against the appended address.
			Uri uri_Person = Uri.withAppendedPath(
					ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, address);
	
			Cursor cursor = context.getContentResolver().query(uri_Person, projection, null, null, null);
			// 将光标移动到第一行，从而判断该电话号码是否存在于电讯录
			if (cursor.moveToFirst()) {
				int index_PeopleName = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
				strPerson = cursor.getString(index_PeopleName);
			}else{
				// With no match, the caller gets the address back unchanged.
				strPerson = address;
			}
			
			cursor.close();
			return strPerson;
		}
		// Returns null when StringUtils.isEmpty reports the address empty.
		return null;
	}
}
