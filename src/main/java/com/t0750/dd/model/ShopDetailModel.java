/*
 * Builds one shop's detail record from a server JSON object and turns it back into form parameters
 * for posting. The constructor keeps the raw JSON text, then copies each optional key into fields
 * and inherited setters, building ActiveModel entries from event_list and ShopDetailImgItem
 * entries from gallery. toPostParam reads the values back through the getters, several of which
 * turn null or the text "null" into "" so those form fields always carry a string.
 */
package com.t0750.dd.model;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopDetailModel extends IndexModel {
	protected String id;									//商家id
	protected String status;								//商家信息状态
	protected String is_close;							//商家是否暂停营业
	protected String sort;									//排序
	
	protected String hour;									//营业时间
	protected String is_sign;								//是否签约
	protected String web;									//商家网址
	protected String weixin;								//商家微信公众号
	protected String qq;									//商家QQ
	protected String weibo;									//商家微博
	protected String tel;									//商家电话
	protected String xpoint;								//X坐标
	protected String ypoint;								//Y坐标
	protected String accessCount;							//浏览量
	protected String followCount;							//关注
	
	/**
	 * Gallery images in server order; stays null when the JSON has no gallery key.
	 */
	protected List<ShopDetailImgItem> gallay;
	/**
	 * Filled with ActiveModel objects from event_list; stays null when that key is absent.
	 */
	protected List<Object> activies;						//商家活动 ActiveModel

	protected String is_claim;								//是否认证
	protected String notice;								//商家公告
	protected String copContact;						//联系人
	protected String copTel;								//联系电话
	
	/**
	 * Text of the whole JSON object, taken before any field is parsed, so it is set even when
	 * parsing stops early.
	 */
	private String json;
	
	/**
	 * All reads share one try: a JSONException from any getString or getInt skips every later
	 * read, while fields already set keep their values. "id" is read first with no has check, so
	 * an object without it gets nothing from this constructor beyond the JSON text.
	 */
	public ShopDetailModel(JSONObject obj) {
		super(obj);
		json = obj.toString();
		try {
			this.setId(obj.getString("id"));
			if (obj.has("img")) {
				this.setImg(obj.getString("img"));
			}
			if (obj.has("hour")) {
				this.setHour(obj.getString("hour"));
			}
			if (obj.has("is_sign")) {
				this.setIs_sign(obj.getString("is_sign"));
			}
			if (obj.has("web")) {
				this.setWeb(obj.getString("web"));
			}
			if (obj.has("weixin")) {
				this.setWeixin(obj.getString("weixin"));
			}
			if (obj.has("weibo")) {
				this.setWeibo(obj.getString("weibo"));
			}
			if (obj.has("tel")) {
				this.setTel(obj.getString("tel"));
			}
			if (obj.has("xpoint")) {
				this.setXpoint(obj.getString("xpoint"));
			}
			if (obj.has("ypoint")) {
				this.setYpoint(obj.getString("ypoint"));
			}
			// The server's view_count is stored as the access count.
			if (obj.has("view_count")) {
				this.setAccessCount(obj.getString("view_count"));
			}
			if (obj.has("qq")) {
				this.setQq(obj.getString("qq"));
			}
			if (obj.has("is_claim")) {
				this.setIs_claim(obj.getString("is_claim"));
			}
			if (obj.has("member_follow_count")) {
				this.setFollowCount(obj.getString("member_follow_count"));
			}
			// With both keys present, follow_count is read second and overwrites
			// member_follow_count.
			if (obj.has("follow_count")) {
				this.setFollowCount(obj.getString("follow_count"));
			}
			if (obj.has("cate_text")) {
				this.cateName = obj.getString("cate_text");
			}
			if (obj.has("cop_contact")) {
				this.copContact = obj.getString("cop_contact");
			}
			if (obj.has("cop_tel")) {
				this.copTel = obj.getString("cop_tel");
			}
			if (obj.has("region_text")) {
				this.region = obj.getString("region_text");
			}
			if (obj.has("region2_text")) {
				this.region2 = obj.getString("region2_text");
			}
			// The server key is is_closed while the field is is_close.
			if (obj.has("is_closed")) {
				this.setIs_close(obj.getString("is_closed"));
			}
			if (obj.has("sort")) {
				this.setSort(obj.getString("sort"));
			}
			if (obj.has("status")) {
				this.setStatus(obj.getString("status"));
			}
			// The event flags are read as ints; a value getInt cannot convert throws here and
			// skips event_list, gallery and notice.
			if (obj.has("discount_event")) {
				this.setHasDiscount(obj.getInt("discount_event"));
			}
			if (obj.has("reduce_event")) {
				this.setHasMinute(obj.getInt("reduce_event"));
			}
			if (obj.has("coupon_event")) {
				this.setHasCoupon(obj.getInt("coupon_event"));
				
			}
			if(obj.has("free_event"))
			{
				this.setHasFree(obj.getInt("free_event"));
			}
			if (obj.has("event_list")) {
				// The list is set before the loop, so a failing entry keeps the entries built so
				// far, and parsing goes on with gallery.
				try {
					JSONArray shopevents = obj.getJSONArray("event_list");
					this.setActivies(new ArrayList<Object>());
					for (int i = 0; i < shopevents.length(); i++) {
						JSONObject objActivity = shopevents.getJSONObject(i);
						ActiveModel item = new ActiveModel(objActivity);
						this.getActivies().add(item);
					}
				} catch (Exception e) {	
				}
			}
			if (obj.has("gallery")) {
				try {
					JSONArray shopGallery = obj.getJSONArray("gallery");
					this.setGallay(new ArrayList<ShopDetailImgItem>());
					for (int i = 0; i < shopGallery.length(); i++) {
						JSONObject objImage = shopGallery.getJSONObject(i);
						ShopDetailImgItem item = new ShopDetailImgItem();
						// Each entry needs an img key; one without it ends the loop there, keeping
						// earlier images.
						item.picUrl = objImage.getString("img");
						item.json = objImage.toString();
						this.getGallay().add(item);
					}
				} catch (Exception e) {}
			}
			
			//获取notice参数
			this.setNotice("");
			// Notice was just reset to "", and only a present value other than the text "null", in
			// any letter case, replaces it.
			if (obj.has("notice") && obj.getString("notice") != null && (!obj.getString("notice").equalsIgnoreCase("null")))
			{
				this.setNotice(obj.getString("notice"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the name twice, as name and tmp_name, while supplier_cate_id, city_id, region_id and
	 * region_id2 go out as the fixed values shown rather than from the model. Weixin, qq, weibo,
	 * cop_contact and cop_tel pass through getters that give "" for null; the other values go out
	 * as stored.
	 */
	public AjaxParams toPostParam()
	{
		AjaxParams param = new AjaxParams();
		param.put("id", this.getId());
		param.put("name", this.getName());
		param.put("tmp_name", this.getName());
		param.put("tel", this.getTel());
		param.put("address", this.getAddress());
		param.put("hour", this.getHour());
		param.put("supplier_cate_id", "1");
		
		param.put("city_id", "1");
		param.put("region_id", "1");
		param.put("region_id2", "10");
		
		param.put("xpoint", this.getXpoint());
		param.put("ypoint", this.getYpoint());
		param.put("web", this.getWeb());
		param.put("qq", this.getQq());
		param.put("weixin", this.getWeixin());
		param.put("weibo", this.getWeibo());
		
		param.put("status", this.getStatus());
		param.put("sort", this.getSort());
		param.put("is_closed", this.getIs_close());
		
		param.put("cop_contact", this.getCopContact());
		param.put("cop_tel", this.getCopTel());
		
		return param;
	}
	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getAddress() {
		return address;
	}

	@Override
	public String getHour() {
		return hour;
	}

	public String getIs_sign() {
		return is_sign;
	}

	public String getWeb() {
		return web;
	}

	public String getWeixin() {
		// Gives "" instead of null; getQq and getWeibo below do the same.
		return weixin == null ? "" : weixin;
	}

	public String getQq() {
		return qq == null ? "" : qq;
	}

	public String getWeibo() {
		return weibo == null ? "" : weibo;
	}

	@Override
	public String getTel() {
		return tel;
	}

	public String getXpoint() {
		return xpoint;
	}

	public String getYpoint() {
		return ypoint;
	}

	public String getAccessCount() {
		return accessCount;
	}

	public String getFollowCount() {
		return followCount;
	}

	/**
	 * Holds "" after construction unless the JSON had a usable notice; only setNotice can make it
	 * null.
	 */
	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	public String getIs_claim() {
		return is_claim;
	}

	public void setIs_claim(String is_claim) {
		this.is_claim = is_claim;
	}

	public List<Object> getActivies() {
		return activies;
	}

	public void setActivies(List<Object> activies) {
		this.activies = activies;
	}

	public List<ShopDetailImgItem> getGallay() {
		return gallay;
	}

	public void setGallay(List<ShopDetailImgItem> gallay) {
		this.gallay = gallay;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getIs_close() {
		return is_close;
	}

	public void setIs_close(String is_close) {
		this.is_close = is_close;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	@Override
	public void setHour(String hour) {
		this.hour = hour;
	}

	public void setIs_sign(String is_sign) {
		this.is_sign = is_sign;
	}

	public void setWeb(String web) {
		this.web = web;
	}

	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public void setWeibo(String weibo) {
		this.weibo = weibo;
	}

	@Override
	public void setTel(String tel) {
		this.tel = tel;
	}

	public void setXpoint(String xpoint) {
		this.xpoint = xpoint;
	}

	public void setYpoint(String ypoint) {
		this.ypoint = ypoint;
	}

	public void setAccessCount(String accessCount) {
		this.accessCount = accessCount;
	}

	public void setFollowCount(String followCount) {
		this.followCount = followCount;
	}

	public String getCopTel() {
		// Both null and the text "null" in any case come back as ""; getCopContact does the same.
		return copTel == null || copTel.equalsIgnoreCase("null") ? "" : copTel;
	}

	public void setCopTel(String copTel) {
		this.copTel = copTel;
	}

	public String getCopContact() {
		return copContact == null || copContact.equalsIgnoreCase("null") ? "" : copContact;
	}

	public void setCopContact(String copContact) {
		this.copContact = copContact;
	}

	/**
	 * The constructor's snapshot; setters never update it, so after a change it can differ from
	 * the fields.
	 */
	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}
	
}
