/*
 * Holds a parsed home-content response: a list of article entries and a config block, on top of
 * what the Result base class carries. Each Data entry has link, id, category, time and title
 * strings, a list of strings, and an O object holding many more string fields and two string
 * lists. The types contain only accessors and toString, with no parsing or checks. All nested
 * classes are inner (non-static) classes, so each instance belongs to an instance of the enclosing
 * class.
 */
package com.sylelor.news.bean.result;

import com.sylelor.news.bean.model.Result;

import java.util.ArrayList;

public class HomeContentResult extends Result{
	/**
	 * Null until set. The getter and setter pass the list object itself, so changes made by a
	 * caller show up here.
	 */
	private ArrayList<Data> data;
	/**
	 * Left out of toString, so it never appears in logged output of this object.
	 */
	private Config config;

	
	
	
	public ArrayList<Data> getData() {
		return data;
	}

	public void setData(ArrayList<Data> data) {
		this.data = data;
	}

	public Config getConfig() {
		return config;
	}

	public void setConfig(Config config) {
		this.config = config;
	}

	/**
	 * Because this is an inner class, creating one outside this class needs an existing result
	 * object, as in result.new Config().
	 */
	public class Config {
		
		/**
		 * Stored as raw text; nothing here parses or validates it.
		 */
		private String share_type;
		
		public String getShare_type() {
			return share_type;
		}
		public void setShare_type(String share_type) {
			this.share_type = share_type;
		}
		
	}

	/**
	 * Inner class tied to an enclosing HomeContentResult. It has no toString override, so printing
	 * the outer result shows each entry only as its class name and hash code.
	 */
	public class Data {

		

		/**
		 * Both links are stored exactly as given; nothing here checks their form.
		 */
		private String share_link, view_link;
		/**
		 * update_time is kept as a string, so any conversion to a time value is up to the caller.
		 */
		private String _id, update_time;
		private String cateid;
		/**
		 * Nested per-entry object; it stays null until set.
		 */
		private O o;
		private String title;
		
		public String getShare_link() {
			return share_link;
		}

		public void setShare_link(String share_link) {
			this.share_link = share_link;
		}

		public String getView_link() {
			return view_link;
		}

		public void setView_link(String view_link) {
			this.view_link = view_link;
		}

		public String get_id() {
			return _id;
		}

		public void set_id(String _id) {
			this._id = _id;
		}

		/**
		 * Declared between the accessors but belongs to Data like the others. The getter returns
		 * the stored list itself, so a caller that modifies it changes this entry.
		 */
		private ArrayList<String> caid;

		

		public ArrayList<String> getCaid() {
			return caid;
		}

		public void setCaid(ArrayList<String> caid) {
			this.caid = caid;
		}

		public String getCateid() {
			return cateid;
		}

		public void setCateid(String cateid) {
			this.cateid = cateid;
		}

		public O getO() {
			return o;
		}

		public void setO(O o) {
			this.o = o;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getUpdate_time() {
			return update_time;
		}

		public void setUpdate_time(String update_time) {
			this.update_time = update_time;
		}

		/**
		 * Inner class of Data, so an instance needs an enclosing Data, which in turn needs a
		 * HomeContentResult.
		 */
		public class O {
			/**
			 * Every value here is a String, including those whose names suggest sizes, prices,
			 * ratios or times. Callers must parse numbers themselves and handle null or malformed
			 * text.
			 */
			private String headimg,origin_url,origin_name,video_url,video_headimg,audio_url,
			audio_headimg,font_size,font_color,font_bold,font_em,redirect_url,view_price,video_time,
			share_price,has_ad,ratio,v_s,s_s,s_c,v_c,p_c,z_c,a_s,s_v_c,s_v_s;
			/**
			 * Both lists are handed out and replaced by reference through their accessors and may
			 * be null.
			 */
			private ArrayList<String> related, img;

			

			

			public String getA_s() {
				return a_s;
			}

			public void setA_s(String a_s) {
				this.a_s = a_s;
			}

			public String getAudio_headimg() {
				return audio_headimg;
			}

			public void setAudio_headimg(String audio_headimg) {
				this.audio_headimg = audio_headimg;
			}

			public String getAudio_url() {
				return audio_url;
			}

			public void setAudio_url(String audio_url) {
				this.audio_url = audio_url;
			}

			public String getFont_bold() {
				return font_bold;
			}

			public void setFont_bold(String font_bold) {
				this.font_bold = font_bold;
			}

			public String getFont_color() {
				return font_color;
			}

			public void setFont_color(String font_color) {
				this.font_color = font_color;
			}

			

			public String getFont_em() {
				return font_em;
			}

			public void setFont_em(String font_em) {
				this.font_em = font_em;
			}

			public String getFont_size() {
				return font_size;
			}

			public void setFont_size(String font_size) {
				this.font_size = font_size;
			}

			public String getHas_ad() {
				return has_ad;
			}

			public void setHas_ad(String has_ad) {
				this.has_ad = has_ad;
			}

			public String getHeadimg() {
				return headimg;
			}

			public void setHeadimg(String headimg) {
				this.headimg = headimg;
			}

			public ArrayList<String> getImg() {
				return img;
			}

			public void setImg(ArrayList<String> img) {
				this.img = img;
			}

			

			public String getOrigin_name() {
				return origin_name;
			}

			public void setOrigin_name(String origin_name) {
				this.origin_name = origin_name;
			}

			public String getOrigin_url() {
				return origin_url;
			}

			public void setOrigin_url(String origin_url) {
				this.origin_url = origin_url;
			}

			public String getP_c() {
				return p_c;
			}

			public void setP_c(String p_c) {
				this.p_c = p_c;
			}

			public String getRatio() {
				return ratio;
			}

			public void setRatio(String ratio) {
				this.ratio = ratio;
			}

			public String getRedirect_url() {
				return redirect_url;
			}

			public void setRedirect_url(String redirect_url) {
				this.redirect_url = redirect_url;
			}

			public ArrayList<String> getRelated() {
				return related;
			}

			public void setRelated(ArrayList<String> related) {
				this.related = related;
			}

			public String getS_c() {
				return s_c;
			}

			public void setS_c(String s_c) {
				this.s_c = s_c;
			}

			public String getS_s() {
				return s_s;
			}

			public void setS_s(String s_s) {
				this.s_s = s_s;
			}

			public String getS_v_c() {
				return s_v_c;
			}

			public void setS_v_c(String s_v_c) {
				this.s_v_c = s_v_c;
			}

			public String getS_v_s() {
				return s_v_s;
			}

			public void setS_v_s(String s_v_s) {
				this.s_v_s = s_v_s;
			}

			public String getShare_price() {
				return share_price;
			}

			public void setShare_price(String share_price) {
				this.share_price = share_price;
			}

			

			public String getV_c() {
				return v_c;
			}

			public void setV_c(String v_c) {
				this.v_c = v_c;
			}

			public String getV_s() {
				return v_s;
			}

			public void setV_s(String v_s) {
				this.v_s = v_s;
			}

			public String getVideo_headimg() {
				return video_headimg;
			}

			public void setVideo_headimg(String video_headimg) {
				this.video_headimg = video_headimg;
			}

			public String getVideo_time() {
				return video_time;
			}

			public void setVideo_time(String video_time) {
				this.video_time = video_time;
			}

			public String getVideo_url() {
				return video_url;
			}

			public void setVideo_url(String video_url) {
				this.video_url = video_url;
			}

			public String getView_price() {
				return view_price;
			}

			public void setView_price(String view_price) {
				this.view_price = view_price;
			}

			public String getZ_c() {
				return z_c;
			}

			public void setZ_c(String z_c) {
				this.z_c = z_c;
			}

			/**
			 * Prints all 26 string fields and both lists in alphabetical order of field name. A
			 * field added to O will not appear here unless it is added by hand.
			 */
			@Override
			public String toString() {
				return "O [a_s=" + a_s + ", audio_headimg=" + audio_headimg
						+ ", audio_url=" + audio_url + ", font_bold="
						+ font_bold + ", font_color=" + font_color
						+ ", font_em=" + font_em + ", font_size=" + font_size
						+ ", has_ad=" + has_ad + ", headimg=" + headimg
						+ ", img=" + img + ", origin_name=" + origin_name
						+ ", origin_url=" + origin_url + ", p_c=" + p_c
						+ ", ratio=" + ratio + ", redirect_url=" + redirect_url
						+ ", related=" + related + ", s_c=" + s_c + ", s_s="
						+ s_s + ", s_v_c=" + s_v_c + ", s_v_s=" + s_v_s
						+ ", share_price=" + share_price + ", v_c=" + v_c
						+ ", v_s=" + v_s + ", video_headimg=" + video_headimg
						+ ", video_time=" + video_time + ", video_url="
						+ video_url + ", view_price=" + view_price + ", z_c="
						+ z_c + "]";
			}

			
			
			
		}
		
	}
	
	
	
	/**
	 * Prints only data, not config. Each Data element falls back to Object's default toString.
	 */
	@Override
	public String toString() {
		return "HomeContentResult [data=" + data + "]";
	}
	
}
