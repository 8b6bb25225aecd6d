/*
 * Presents comments in a list that mixes comment rows (type 0) and time-tag rows (type 1).
 * getItemViewType returns CommentItem.type, and the binders are registered in that same order.
 * addComments wraps beans into items and adds time tags: one before the first comment of a batch
 * that starts the list or is prepended, and one before any comment more than five minutes from the
 * comment before it. removeDuplicateComments drops newly added comments whose ID already appears
 * on another item. formatTime picks time only, month-day, or full date by how recent the timestamp
 * is.
 */
package me.belnovo.zhibo.adapter;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.belnovo.zhibo.R;
import me.belnovo.zhibo.adapter.base.DefaultViewBinder;
import me.belnovo.zhibo.adapter.base.MultiTypeAdapter;
import me.belnovo.zhibo.adapter.base.SparseViewHolder;
import me.belnovo.zhibo.bean.CommentListBean;
import me.belnovo.zhibo.utils.DateUtils;
import me.belnovo.zhibo.utils.ListUtil;
import me.belnovo.zhibo.utils.LogUtils;
import me.belnovo.zhibo.utils.StringUtils;

public class CommentListAdapter extends MultiTypeAdapter<CommentListAdapter.CommentItem, SparseViewHolder> {
    public CommentListAdapter() {
        addViewBinder(new DefaultViewBinder<CommentItem>() {
            @Override
            public int getLayoutId() {
                return R.layout.adapter_comment_list;
            }

            @Override
            public void bindView(ViewGroup parent, View view, CommentItem item, SparseViewHolder holder, int position) {
                final CommentListBean.list comment = item.comment;
                holder.setImageUrl(R.id.iv_user_icon, comment.getThumb());
                // The separator is a full-width colon, which is part of the name span rather than
                // the content.
                final String userNameAndSeperator = comment.getUserName() + "：";
                String c = StringUtils.asString(comment.getContent());
                // The content is trimmed so surrounding whitespace or newlines don't show after
                // the colon.
                c = c.trim();
                final String userNameAndSeperatorAndContent = userNameAndSeperator + c;
                SpannableString ss = new SpannableString(userNameAndSeperatorAndContent);
                // The spans split at the separator's end. For a user "Tom" with content "hi", the
                // name color covers indexes 0 to 4 ("Tom：") and the comment color covers 4 to 6.
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.hudong_user_name_color)), 0, userNameAndSeperator.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.hudong_comment_color)), userNameAndSeperator.length(), userNameAndSeperatorAndContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.findTextView(R.id.tv_user_name).setText(ss);
            }
        });
        addViewBinder(new DefaultViewBinder<CommentItem>() {
            @Override
            public int getLayoutId() {
                return R.layout.adapter_comment_list_time_tag;
            }

            @Override
            public void bindView(ViewGroup parent, View view, CommentItem item, SparseViewHolder holder, int position) {
                super.bindView(parent, view, item, holder, position);
                holder.findTextView(R.id.tv_time_tag).setText(formatTime(item.time));
            }
        });
    }

    DateUtils.TimeOfDayFormatter timeFormatHelper = new DateUtils.TimeOfDayFormatter();
    /**
     * These formatters are shared by every formatTime call, and SimpleDateFormat isn't
     * thread-safe, so formatting should happen on one thread at a time.
     */
    SimpleDateFormat dayFormat = new SimpleDateFormat("MM月dd日");
    SimpleDateFormat yearDayFormat = new SimpleDateFormat("yyyy年MM月dd日");

    /**
     * Today gives just the time of day; an earlier day this year gives month-day plus time; an
     * older timestamp gives year-month-day plus time.
     */
    public String formatTime(long time) {
        if (DateUtils.isToday(new Date(time))) {
            return timeFormatHelper.format(time);
        } else {
            if (DateUtils.isThisYear(time)) {
                return dayFormat.format(time) + " " + timeFormatHelper.format(time);
            } else {
                return yearDayFormat.format(time) + " " + timeFormatHelper.format(time);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return getBean(position).type;
    }

    public static class CommentItem {
        public final int type;
        public final CommentListBean.list comment;
        public final long time;

        public CommentItem(CommentListBean.list comment) {
            this.comment = comment;
            // Comment rows keep time 0 and read their timestamp from the comment itself.
            this.type = 0;
            this.time = 0;
        }

        public CommentItem(long time) {
            this.comment = null;
            this.type = 1;
            this.time = time;
        }
    }

    /**
     * 对 putin 中已加入列表的评论，若 currentAllList 里另有项带相同的评论 ID，
     * 就把它从列表和 putin 中一并移除。
     */
    public void removeDuplicateComments(List<CommentListBean.list> putin, List<CommentItem> currentAllList) {
        List<CommentItem> removeIremS = new ArrayList<>();
        List<CommentListBean.list> removeCommentS = new ArrayList<>();
        // For each comment in putin, the current items are scanned for the very same object by
        // reference. Then other entries in currentAllList are counted whose comment is non-null,
        // is a different object, and carries the same comment ID. One or more matches marks both
        // the item and the bean for removal. A comment with a null ID is never removed.
        for (final CommentListBean.list comment : putin) {
            int itemCount = getItems().size();
            for (int i = 0; i < itemCount; i++) {
                CommentItem item = getItems().get(i);
                if (item.comment == comment) {
                    boolean beDelete = false;
                    if (comment.getCommentId() != null) {
                        int count = ListUtil.countMatching(currentAllList, new ListUtil.IndexPredicate<CommentItem>() {
                            @Override
                            public boolean test(int index, CommentItem item) {
                                return !(item.comment == comment) && (item.comment != null) && comment.getCommentId().equals(item.comment.getCommentId());
                            }
                        });
                        LogUtils.buildTag("CommentListAdapter:" + beDelete);
                        beDelete = (count >= 1);
                    }
                    if (beDelete) {
                        removeCommentS.add(comment);
                        removeIremS.add(item);
                    }
                }
            }

        }
        // Removal happens after both loops so neither list is modified while it is being iterated.
        getItems().removeAll(removeIremS);
        putin.removeAll(removeCommentS);
        notifyDataSetChanged();
    }

    /**
     * In append mode, each comment is compared with the one before it, starting from the last
     * existing comment. For example, with the list ending at 9:50 and new comments at 10:00, 10:03
     * and 10:09, time tags go before 10:00 (10 minutes apart) and before 10:09 (6 minutes), but
     * not before 10:03.
     */
    public void addComments(List<CommentListBean.list> comments, boolean addToFirst) {
        List<CommentItem> items = new ArrayList<>();
        CommentListBean.list lastComment = null;
        if (addToFirst) {
            if (comments.size() > 0) {
                // A prepended batch always starts with a tag for its first comment; it is not
                // compared with the list's current first item.
                items.add(new CommentItem(comments.get(0).getTime()));
            }
        } else {
            if (getCount() > 0) {
                CommentItem last = getBean(getCount() - 1);
                // If the last item is a time tag, lastComment stays null, so the first appended
                // comment gets no new tag.
                lastComment = last.comment != null ? last.comment : null;
            } else if (getCount() == 0 && comments.size() > 0) {
                items.add(new CommentItem(comments.get(0).getTime()));
            }
        }
        for (int i = 0; i < comments.size(); i++) {
            CommentListBean.list comment = comments.get(i);

            if (lastComment != null) {
                long diff = lastComment.getTime() - comment.getTime();
                // The absolute difference is used, so a batch in either time order works; the
                // threshold is 300000 ms.
                if (Math.abs(diff) > 5 * 60 * 1000) {
                    CommentItem ci = new CommentItem(comment.getTime());
                    items.add(ci);
                }
            }
            CommentItem item = new CommentItem(comment);
            items.add(item);
            lastComment = comment;
        }
        if (addToFirst) {
            addAll(0, items);
        } else {
            appendAll(items);
        }
    }

    public void addComment(CommentListBean.list comment) {
        List<CommentListBean.list> comments = new ArrayList<>();
        comments.add(comment);
        // A single comment goes through the append path, so it gets a time tag only when the list
        // is empty or it is more than five minutes from the last comment.
        addComments(comments, false);
    }
}
