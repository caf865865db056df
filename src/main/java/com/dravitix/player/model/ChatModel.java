package com.dravitix.player.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A chat message, or a socket notice: msgtype 0 is a text message, 1 the heartbeat that also
 * registers the member's connection, 3 a counter notice. fid/fname are the sender, toid the
 * receiver. On the wire it is Base64 of the JSON object toString() writes, with the keys
 * "msgtype", "bodytype", "body", "fid", "fname", "toid", "isgroup", "status", "createtime",
 * "imageurl", "latitude" and "longitude".
 * showType 1 shows it on the left (received), 2 on the right (sent); key is the local conversation.
 */
public class ChatModel {
	private int msgtype;
	private int bodytype;
	private String body;
	private String fid;
	private String fname;
	private String toid;
	private int isgroup;
	private int status;
	private long createTime;
	private String imageUrl;
	private double latitude;
	private double longitude;
	private String key;
	private int showType;
	private int unRead;

	public ChatModel() {

	}

	/**
	 * Reads the text that toString() writes.
	 */
	public ChatModel(String text) {
		// Only new JSONObject can throw here. On bad text the trace is printed and every field
		// keeps its default, 0 or null.
		try {
			JSONObject object = new JSONObject(text);
			msgtype = object.optInt("msgtype");
			bodytype = object.optInt("bodytype");
			// optString gives "" for a missing key, and toString drops a null value, so a null
			// body comes back as "" after a round trip.
			body = object.optString("body");
			fid = object.optString("fid");
			fname = object.optString("fname");
			toid = object.optString("toid");
			isgroup = object.optInt("isgroup");
			status = object.optInt("status");
			// The wire key is "createtime" in lower case, unlike the field name. These keys must
			// match the ones toString writes.
			createTime = object.optLong("createtime");
			imageUrl = object.optString("imageurl");
			// Missing coordinates read as 0 rather than NaN.
			latitude = object.optDouble("latitude", 0);
			longitude = object.optDouble("longitude", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(int msgtype) {
		this.msgtype = msgtype;
	}

	public int getBodytype() {
		return bodytype;
	}

	public void setBodytype(int bodytype) {
		this.bodytype = bodytype;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public String getToid() {
		return toid;
	}

	public void setToid(String toid) {
		this.toid = toid;
	}

	public int getIsgroup() {
		return isgroup;
	}

	public void setIsgroup(int isgroup) {
		this.isgroup = isgroup;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getShowType() {
		return showType;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

	public int getUnRead() {
		return unRead;
	}

	public void setUnRead(int unRead) {
		this.unRead = unRead;
	}

	/**
	 * The message as a JSON object; senders Base64 it onto the chat socket. key, showType and
	 * unRead are local to this device and are left out.
	 */
	@Override
	public String toString() {
		JSONObject object = new JSONObject();
		try {
			object.put("msgtype", msgtype);
			object.put("bodytype", bodytype);
			object.put("body", body);
			object.put("fid", fid);
			object.put("fname", fname);
			object.put("toid", toid);
			object.put("isgroup", isgroup);
			object.put("status", status);
			object.put("createtime", createTime);
			object.put("imageurl", imageUrl);
			// put throws on a NaN or infinite double. The catch then returns the object built so
			// far, without that value or any after it.
			object.put("latitude", latitude);
			object.put("longitude", longitude);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}
}
