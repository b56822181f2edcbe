/*
 * The Tencent video API part of the backend stand-in (see Backend), at the i-tvbin/qtv_video paths
 * TXNetwork calls: channels, the filters of a channel (options made from the channel's covers), video
 * lists narrowed by the filter string and sorted by sortby, cover basics and episodes, keyword search.
 * Everything is computed from the seed's channels and covers; success is result.ret 0.
 */
package stubs.backend;

import static stubs.backend.Backend.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

class Tencent {
    /** Filter kinds (the FilterDto keys) and the cover field each narrows; 排序 is the sort row. */
    private static final List<String> KINDS = Arrays.asList("地区", "area", "年份", "year", "类型", "type", "资费", "pay",
            "年龄", "age", "性别", "sex", "明星", "actors", "看点", "focus", "等级", "level", "英雄", "hero", "解说", "comm", "奖项", "award");
    private static final String[] SORTS = {"最热", "最新", "好评"};

    private final Store store;
    private final List<Map<String, Object>> channels, covers;

    Tencent(Store store) {
        this.store = store;
        channels = store.seed("channels");
        covers = store.seed("covers");
        for (Map<String, Object> c : covers) {
            c.put("img", store.img("cover/" + s(c, "id") + ".png"));
            c.put("img_x", store.img("cover/" + s(c, "id") + "_x.png"));
        }
    }

    private static Map<String, Object> result(int ret, String msg) {
        return m("code", ret, "cost_time", 3, "msg", msg, "ret", ret);
    }

    Map<String, Object> cover(String id) {
        return find(covers, "id", id);
    }

    /** The covers of a channel, sorted: 0 most watched, 1 newest, 2 best rated. */
    List<Map<String, Object>> inChannel(String channel, int sortBy) {
        List<Map<String, Object>> list = filter(covers, c -> s(c, "ch").equals(channel));
        list.sort((a, b) -> {
            int r = sortBy == 1 ? s(b, "year").compareTo(s(a, "year"))
                    : sortBy == 2 ? Double.compare(Double.parseDouble(s(b, "score")), Double.parseDouble(s(a, "score"))) : 0;
            return r != 0 ? r : n(b, "hot", 0) - n(a, "hot", 0);
        });
        return list;
    }

    private int type(Map<String, Object> c) {
        return n(find(channels, "id", s(c, "ch")), "c_type", 1);
    }

    private static int pay(Map<String, Object> c) {
        return "VIP".equals(s(c, "pay")) ? 1 : 0;
    }

    private static List<String> attr(Map<String, Object> c, String field) {
        return "actors".equals(field) ? strings(c.get("actors"))
                : c.containsKey(field) ? Collections.singletonList(s(c, field)) : Collections.<String>emptyList();
    }

    Object channels() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> ch : channels) {
            String pic = store.img("channel/" + s(ch, "id") + ".png");
            out.add(m("channel_id", s(ch, "id"), "chi_name", s(ch, "name"), "column_id", n(ch, "id", 0), "competition_id", "",
                    "list_data_type", 1, "multi_filter_type", 1, "select_type", s(ch, "select_type"), "selection_content_type", 0,
                    "show_order", out.size(), "single_filter_type", 0, "pic_url", pic, "uri", "", "type", 1, "pictures", m("pic_142x142", pic)));
        }
        return m("data", m("channels", out), "result", result(0, "ok"));
    }

    Object filters(Map<String, String> p) {
        String id = keyword(s(p, "channel_selector"));
        Map<String, Object> ch = find(channels, "id", id);
        if (ch == null) return m("result", result(-1, "频道不存在"));
        Map<String, Object> filterMap = new LinkedHashMap<>();
        for (String kind : strings(ch.get("filters"))) {
            List<Map<String, Object>> options = new ArrayList<>();
            int k = KINDS.indexOf(kind);
            if (k < 0) {
                for (String sort : SORTS) options.add(option(sort, "sort=" + options.size(), options.size(), 0));
            } else {
                String field = KINDS.get(k + 1);
                Set<String> values = "year".equals(field) ? new TreeSet<String>(Collections.reverseOrder()) : new LinkedHashSet<String>();
                for (Map<String, Object> c : inChannel(id, 0)) values.addAll(attr(c, field));
                options.add(option("全部", field + "=-1", 0, k / 2 + 1));
                for (String v : values) options.add(option(v, field + "=" + v, options.size(), k / 2 + 1));
            }
            filterMap.put(kind, options);
        }
        return m("data", m("channel_filters", Collections.singletonList(m("channel_id", id, "multi_filter", m("filter_map", filterMap),
                "single_filter", m("filters", new ArrayList<>())))), "result", result(0, "ok"));
    }

    private static Map<String, Object> option(String name, String pattern, int order, int kind) {
        return m("chi_name", name, "index_id", order, "index_type", kind, "list_route_type", 0, "pattern", pattern,
                "show_order", order, "sortby", "");
    }

    /** filter is the app's "k=v&k=v" of the chosen options' patterns; -1 means any. page counts from 0. */
    Object videoList(Map<String, String> p) {
        Map<String, String> chosen = new HashMap<>();
        for (String pair : s(p, "filter").split("&"))
            if (pair.indexOf('=') > 0) chosen.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        List<Map<String, Object>> hits = filter(inChannel(s(p, "site"), n(p, "sortby", 0)), c -> {
            for (Map.Entry<String, String> f : chosen.entrySet())
                if (!"sort".equals(f.getKey()) && !"-1".equals(f.getValue()) && !attr(c, f.getKey()).contains(f.getValue())) return false;
            return true;
        });
        int size = n(p, "pagesize", 18), page = n(p, "page", 0), pages = size <= 0 ? 0 : (hits.size() + size - 1) / size;
        List<Map<String, Object>> infos = new ArrayList<>();
        for (Map<String, Object> c : page(hits, page + 1, size))
            infos.add(m("bg_Image", m("pic_url", s(c, "img_x")), "detail_subtitle", s(c, "sub"), "duration", n(c, "eps", 1) > 1 ? 2700 : 6600,
                    "extras", new ArrayList<>(), "iClickToPlay", 0, "id", s(c, "id"), "id_type", 1, "image", m("pic_url", s(c, "img")),
                    "pay_status", pay(c), "profile", s(c, "desc"), "releasetime", s(c, "year"),
                    "score", (int) Math.round(Double.parseDouble(s(c, "score")) * 10), "showButton", 0,
                    "strTopTitleTips", pay(c) == 1 ? "VIP" : "", "sub_title", s(c, "sub"), "tags", new ArrayList<>(),
                    "title", s(c, "title"), "view_all_count", s(c, "hot")));
        return m("data", m("end", page + 1 >= pages ? 1 : 0, "page_count", pages, "total", hits.size(), "infos", infos), "result", result(0, "ok"));
    }

    /** get_cover_basic (the first video_num episodes) or get_cover_videos (page page_start of page_size). */
    Object cover(Map<String, String> p, boolean videoPage) {
        Map<String, Object> c = cover(s(p, "cid"));
        if (c == null) return m("result", result(-1, "节目不存在"));
        int size = n(p, videoPage ? "page_size" : "video_num", 10), from = videoPage ? n(p, "page_start", 0) * size : 0;
        int all = n(c, "eps", 1), out = n(c, "upd", all), type = type(c);
        List<Map<String, Object>> videos = new ArrayList<>(), stars = new ArrayList<>();
        for (int i = from; i < Math.min(out, from + size); i++) videos.add(episode(c, i + 1, all));
        for (String a : strings(c.get("actors")))
            stars.add(m("face_url", store.img("star/" + Math.abs(a.hashCode()) + ".png"), "star_id", Math.abs(a.hashCode() % 100000),
                    "star_name", a, "star_role", 1));
        String img = s(c, "img"), wide = s(c, "img_x");
        return m("data", m("area_name", s(c, "area"), "c_description", s(c, "desc"), "c_id", s(c, "id"), "c_title", s(c, "title"),
                "c_type", type, "c_ext_info", m("brief", s(c, "sub")), "clips_num", 0, "clips_req_num", 0, "clips_rsp_num", 0,
                "clips_title_type", 0, "column_id", n(c, "ch", 0), "copyright_info", m("copyright", 1, "qrcode_url", "", "tips", ""),
                "cover_pictures", m("pic_1920x1080", wide, "pic_260x364", img, "pic_350x490", img, "pic_408x230", wide,
                        "pic_498x280", wide, "pic_770x1080", img),
                "cover_url", img, "directors", c.get("directors"), "episode_all", String.valueOf(all),
                "episode_updated", type == 1 ? "" : out < all ? "更新至" + out + "集" : "全" + all + "集", "finish", out < all ? 0 : 1,
                "hori_pic_url", wide, "leading_actors", c.get("actors"), "next_page_start", from + videos.size(), "pay_status", pay(c),
                "publish_date", s(c, "year") + "-01-01", "req_num", size, "rsp_num", videos.size(), "s_title", s(c, "sub"),
                "score", s(c, "score"), "still_num", 0, "tag_info", m("tag_id", "", "tag_idx", "", "tag_pic_url", "", "tag_text", pay(c) == 1 ? "VIP" : ""),
                "title", s(c, "title"), "ver_pic_url", img, "video_num", out, "videos", videos, "year", s(c, "year"), "is_trailer", 0,
                "paid", 0, "plid", "", "star_infos", stars, "trial_watching", 0, "video_list_tips", "", "video_title_type", 0),
                "result", result(0, "ok"));
    }

    /** One episode, with the fields of both CoverBasicDto and CoverVideosDto videos. */
    private static Map<String, Object> episode(Map<String, Object> c, int i, int all) {
        String pic = s(c, "img_x");
        return m("create_time", s(c, "year") + "-01-01 00:00:00", "duration", all == 1 ? "6600" : "2700", "is_full", 1, "is_positive", 1,
                "trial_watching", 0, "v_num_title", String.valueOf(i), "v_pay_status", pay(c), "square_tags", new ArrayList<>(),
                "head_time", 90, "is_trailer", 0, "play_status", 1, "play_url", "", "tail_time", 60, "tips", "", "v_description", s(c, "desc"),
                "v_ext_info", m("pic_160x90", pic, "pic_228x128", pic, "pic_496x280", pic, "pic_640x360", pic, "publish_date", s(c, "year") + "-01-01"),
                "v_id", s(c, "id") + "e" + i, "v_s_title", all == 1 ? "正片" : "第" + i + "集",
                "v_title", all == 1 ? s(c, "title") : s(c, "title") + " 第" + i + "集", "v_type", 2);
    }

    /** Covers whose title, actors or directors hold the key; page_num counts from 0. */
    Object search(Map<String, String> p) {
        String key = keyword(s(p, "key"));
        List<Map<String, Object>> hits = filter(covers, c -> !key.isEmpty() && (s(c, "title") + " " + String.join(" ", strings(c.get("actors")))
                + " " + String.join(" ", strings(c.get("directors")))).contains(key));
        int size = n(p, "page_size", 20), page = n(p, "page_num", 0);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> c : page(hits, page + 1, size)) {
            Map<String, Object> tag = m("height", 0, "id", "", "param", "", "text", pay(c) == 1 ? "VIP" : "", "width", 0);
            list.add(m("actor", String.join(" ", strings(c.get("actors"))), "cover_id", s(c, "id"), "director", String.join(" ", strings(c.get("directors"))),
                    "high_light_title", s(c, "title"), "istrailer", 0, "match_word", key, "pay_status", pay(c), "pic_url", s(c, "img"),
                    "publish_date", s(c, "year"), "real_title", s(c, "title"), "score", s(c, "score"), "show_type", "1",
                    "sub_title", s(c, "sub"), "target", "", "title", s(c, "title"), "type", type(c),
                    "imgtag", m("tag_1", tag, "tag_2", tag, "tag_3", tag, "tag_4", tag), "otttag", m("tag_1", tag, "tag_2", tag, "tag_3", tag, "tag_4", tag)));
        }
        return m("data", m("cgi_url", "", "page_count", size <= 0 ? 0 : (hits.size() + size - 1) / size, "total", hits.size(), "list", list),
                "result", result(0, "ok"));
    }

    /** A collected cover as CollectionListDto.CollectionList.Video. */
    Map<String, Object> collected(String id, int rowId, String at) {
        Map<String, Object> c = cover(id);
        return c == null ? null : m("id", rowId, "title", s(c, "title"), "video_id", id, "type", type(c),
                "actor", String.join(" ", strings(c.get("actors"))), "cover_id", id, "director", String.join(" ", strings(c.get("directors"))),
                "score", s(c, "score"), "pic_url", s(c, "img"), "publish_date", s(c, "year"), "sub_title", s(c, "sub"), "istrailer", "0",
                "pay_status", pay(c), "created_at", at, "updated_at", at);
    }
}
