package welvevio.SuiShouJie.embeds;

import welvevio.SuiShouJie.utils.ContactsUtils;
import welvevio.SuiShouJie.utils.vo.ContactsInfo;

import cn.valbetor.tiny.script.ScriptEmbedObject;

import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ContactsTool extends ScriptEmbedObject {
	private V8Function success;
	private V8Function error;

	@Override
	public String getClassName() {
		return "ContactsTool";
	}

	@Override
	public String init(V8Object v8Object, String... strings) {
		return null;
	}

	public void authority(V8Object jsFunctions) {

		this.success = (V8Function) jsFunctions.getObject("success");

		List<ContactsInfo> data = ContactsUtils.getPhoneContacts(tiny.getContext());
		int result = 0;
		// Reports 1 if at least one contact was read, otherwise 0.
		if(data.size()>0){
			result = 1;
		}

		tiny.callFunction(success, new Object[]{result});
	}


	public void open(V8Object jsFunctions) {

		try {
			this.success = (V8Function) jsFunctions.getObject("success");
			this.error = (V8Function) jsFunctions.getObject("error");

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		List<ContactsInfo> data = new ArrayList<ContactsInfo>();
		try {
			data = ContactsUtils.getPhoneContacts(tiny.getContext());
		} catch (Exception e) {
			// After a read failure only the error callback runs.
			tiny.callFunction(error, new Object[]{e.toString()});

			e.printStackTrace();
			return;
		}

		try {

			Gson gson = new Gson();

			String result = gson.toJson(data);

			// The list is wrapped as {"info":[...]} so the script gets a single JSON object.
			result = "{\"info\":"+result+"}";
			tiny.callFunction(success, new Object[]{result});

		} catch (Exception e) {
			e.printStackTrace();

		}

	}

}
