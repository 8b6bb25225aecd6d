/*
 * Shows program tiles with an image, title, channel name, HD badge and progress bar. Each tile
 * comes from a Channel value that can be passed through a Parcel. writeToParcel and
 * createFromParcel must keep the same field order, programName, url, channelName, progress, isHd,
 * because Parcel reads fields back in the order they were written.
 */
package me.belnovo.zhibo.adapter

import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import me.belnovo.zhibo.R
import me.belnovo.zhibo.adapter.base.SimpleItemAdapter
import me.belnovo.zhibo.adapter.base.SparseViewHolder

class ChannelListAdapter : SimpleItemAdapter<ChannelListAdapter.Channel>() {
    override fun getLayoutId() = R.layout.layout_tvwall_program_item

    override fun bindView(parent: ViewGroup?, convertView: View?, bean: Channel, sparseViewHolder: SparseViewHolder, position: Int) {
        super.bindView(parent, convertView, bean, sparseViewHolder, position)
        sparseViewHolder.setImageUrl(R.id.tvwall_program_item_img, bean.url)
        sparseViewHolder.setText(R.id.tvwall_program_item_title, bean.programName)
        sparseViewHolder.setText(R.id.tvwall_program_item_channel, bean.channelName)
        // INVISIBLE rather than GONE keeps the badge's space, so non-HD tiles keep the same layout
        // as HD ones.
        sparseViewHolder.findTextView(R.id.tvwall_program_item_channel_hd).setVisibility(if (bean.isHd) View.VISIBLE else View.INVISIBLE)
        sparseViewHolder.findProgressBar(R.id.tvwall_program_item_progress).setProgress(bean.progress)
    }

    /**
     * As a data class, equality and the hash code cover all five fields, and each field defaults
     * to null, 0 or false.
     */
    data class Channel(var programName: String? = null, var url: String? = null, var channelName: String? = null, var progress: Int = 0, var isHd: Boolean = false) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(programName)
            dest.writeString(url)
            dest.writeString(channelName)
            dest.writeInt(progress)
            // The flag is written as an int, 1 or 0. Reading it back gives true only for exactly
            // 1.
            dest.writeInt(if (isHd) 1 else 0)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Channel> = object : Parcelable.Creator<Channel> {
                override fun createFromParcel(source: Parcel): Channel {
                    // The no-argument defaults are overwritten field by field, in the same order
                    // used in writeToParcel.
                    val channel = Channel()
                    channel.programName = source.readString()
                    channel.url = source.readString()
                    channel.channelName = source.readString()
                    channel.progress = source.readInt()
                    channel.isHd = 1 == source.readInt()
                    return channel
                }

                // every slot is pre-filled with an empty channel
                override fun newArray(size: Int): Array<Channel?> {
                    return Array<Channel?>(size) { Channel() }
                }
            }
        }
    }
}
