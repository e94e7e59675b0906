/*
 * Lists study records in a RecyclerView. Each row comes from the given layout and is filled with
 * subject, date and hours. setList replaces the whole list and redraws every row.
 */
package p5

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.sj.aobo.beginnerappasversion.R
import com.example.sj.aobo.beginnerappasversion.model.entity.StudyRecord

/**
 * The layout must contain tv_subject, tv_date and tv_hours; each bind looks all three up in it.
 */
class SiteStudyAdapter(private var records: List<StudyRecord>, private val layout: Int, private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    fun setList(list: List<StudyRecord>) {
        records = list
        notifyDataSetChanged()
    }

    /**
     * The holder caches no views, so each bind searches the row again with findViewById.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val record = records[position]
        val view = holder.itemView
        view.findViewById<TextView>(R.id.tv_subject).text = record.subject
        view.findViewById<TextView>(R.id.tv_date).text = record.date
        view.findViewById<TextView>(R.id.tv_hours).text = record.hours
    }

    /**
     * An empty list shows no rows.
     */
    override fun getItemCount() = records.size
}
