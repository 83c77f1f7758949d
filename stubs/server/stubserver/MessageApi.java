// Stand-in for the shop API (part of it): member messages with their read flag, and the articles.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.ShopServer.action;
import static stubserver.ShopServer.fail;
import static stubserver.ShopServer.rec;
import static stubserver.ShopServer.succ;
import static stubserver.ShopStore.str;

public class MessageApi {
    static void register() {
        ShopServer.register("b2c.member.get_member_msg", MessageApi::getMemberMsg);
        ShopServer.register("b2c.member.view_msg", MessageApi::viewMsg);
        ShopServer.register("b2c.article.get_list", MessageApi::getList);
        ShopServer.register("b2c.article.get_article", MessageApi::getArticle);
    }

    /**
     * One page of the member's messages, newest first; has_read "true"/"false" keeps only the
     * read/unread ones. data is null when the member has none.
     */
    static String getMemberMsg(ShopRequest q) {
        String memberId = str(q.member(), "member_id");
        String hasRead = q.param("has_read");
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> m : ShopStore.filter(ShopStore.messages, "to_id", memberId)) {
            if (!hasRead.matches("true|false") || hasRead.equals(str(m, "mem_read_status"))) {
                found.add(m);
            }
        }
        if (found.isEmpty()) {
            return succ(null);
        }
        found.sort((a, b) -> Long.compare(Long.parseLong(str(b, "time")), Long.parseLong(str(a, "time"))));
        return succ(rec("item_total", found.size(), "list", ShopServer.page(found, q)));
    }

    /** Marks one of the member's own messages read. */
    static String viewMsg(ShopRequest q) {
        Map<String, Object> m = ShopStore.find(ShopStore.messages, "comment_id", q.param("comment_id"));
        if (m == null || !str(m, "to_id").equals(str(q.member(), "member_id"))) {
            return fail("消息不存在");
        }
        m.put("mem_read_status", "true");
        return action(true, "已读");
    }

    /** Titles and ids of the articles of one type. */
    static String getList(ShopRequest q) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> a : ShopStore.filter(ShopStore.articles, "type_id", q.param("type_id"))) {
            list.add(rec("article_id", str(a, "article_id"), "title", str(a, "title")));
        }
        return succ(list);
    }

    /** One article with its HTML content. */
    static String getArticle(ShopRequest q) {
        Map<String, Object> a = ShopStore.find(ShopStore.articles, "article_id", q.param("article_id"));
        return a == null ? fail("文章不存在") : succ(a);
    }
}
