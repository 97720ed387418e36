/*
 * Builds a fixed in-memory catalogue of eight purchasable features, each with a Chinese title,
 * description, price string and id. retrieveProductInfo clears and refills one list owned by the
 * instance and returns that same list, so every caller of one instance shares it.
 */
package net.syrivik.mima96.domain;

import java.io.Serializable;
import java.util.ArrayList;

public final class Products implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * ProductDetail is an inner, non-static class, so each detail holds a hidden reference to the
	 * Products that created it, and Java serialization of a detail writes that Products too; it
	 * can only be created through a Products instance.
	 */
	public class ProductDetail implements Serializable {

		private static final long serialVersionUID = 1L;
		public String subject;
		public String body;
		public String price;
		public String id;
	}

	/**
	 * Package-private and reused, so a list a caller got earlier is cleared and refilled by the
	 * next call.
	 */
	ArrayList<ProductDetail> mproductlist = new ArrayList<ProductDetail>();

	/**
	 * Refills the list with the eight entries on every call. Calling it twice on one instance
	 * returns the same list with eight entries.
	 */
	public ArrayList<ProductDetail> retrieveProductInfo(){
		// Clearing first keeps the count at eight instead of growing by eight on every call.
		mproductlist.clear();
		// 地址簿
		ProductDetail productInfo_addr = new ProductDetail();
		productInfo_addr.subject = "密码族谱";
		productInfo_addr.body = "可以保存每位联系人的生命密码分析报表，快速了解他人；还可以找出拥有同一主性格或同组联合密码的人，分享与交流。";
		productInfo_addr.price = "188";
		productInfo_addr.id = "addressbook";
		mproductlist.add(productInfo_addr);
		// 密码解析
		ProductDetail productInfo_mima = new ProductDetail();
		productInfo_mima.subject = "密码解析";
		productInfo_mima.body = "可查看主性格1-9号人的详细解析，以及联合密码、外心密码、内心密码、潜在密码、晚年密码、家庭密码、夫妻密码的详细说明。";
		productInfo_mima.price = "188";
		productInfo_mima.id = "mima";
		mproductlist.add(productInfo_mima);
		// 名人库
		ProductDetail productInfo_stars = new ProductDetail();
		productInfo_stars.subject = "名人库";
		productInfo_stars.body = "可一手掌握上千位名人的生命密码，包含娱乐、政治、商业、体育、宗教、文化等各界名人，看看你和哪个名人有一样的密码。";
		productInfo_stars.price = "188";
		productInfo_stars.id = "celebrity";
		mproductlist.add(productInfo_stars);
		// 论一论
		ProductDetail productInfo_luen = new ProductDetail();
		productInfo_luen.subject = "论一论";
		productInfo_luen.body = "可输入阳历生日，马上产出生命密码分析报表，包含主性格、联合密码、外心密码、内心密码、潜在密码、晚年密码，可以保存并分享。";
		productInfo_luen.price = "188";
		productInfo_luen.id = "calculate";
		mproductlist.add(productInfo_luen);
		// 九年流年
		ProductDetail productInfo_9yifznian = new ProductDetail();
		productInfo_9yifznian.subject = "九年流年";
		productInfo_9yifznian.body = "可查看自己或者他人在未来九年时间里面所包含的生命密码奥秘，探索密码的走向。";
		productInfo_9yifznian.price = "188";
		productInfo_9yifznian.id = "nineyear";
		mproductlist.add(productInfo_9yifznian);
		// 全部功能
		ProductDetail productInfo_all = new ProductDetail();
		productInfo_all.subject = "全部功能";
		productInfo_all.body = "可查看生命密码解析、论一论TA的密码、保存并分享好友的生命密码报表、九年流年、上千位名人的密码等等。";
		productInfo_all.price = "618";
		productInfo_all.id = "all";
		mproductlist.add(productInfo_all);

		// 合伙人
		ProductDetail productInfo_assciate = new ProductDetail();
		productInfo_assciate.subject = "合财对对碰";
		productInfo_assciate.body = "可知道你与TA的密码配对分析，帮你找到理想的另一半，选择适合的工作伙伴。";
		productInfo_assciate.price = "188";
		productInfo_assciate.id = "associate";
		mproductlist.add(productInfo_assciate);
		// 视频直播
		ProductDetail productInfo_movie = new ProductDetail();
		productInfo_movie.subject = "视频直播";
		productInfo_movie.body = "视频直播。";
		productInfo_movie.price = "618";
		productInfo_movie.id = "webcast";
		mproductlist.add(productInfo_movie);
		return mproductlist;
	}

}
