/*
 * Shows a one-column list of provinces parsed from a bundled JSON file and, when one is tapped,
 * opens ProvinceActivity for that province. The list is placed in the shared shell through
 * baseSetContentView, so the toolbar and the floating button come from the base layout. The chosen
 * province object and its name travel inside a Bundle stored under the "BUNDLE" extra.
 */
package com.xh.starloop.mvp.usercenter.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.easytransition.EasyTransition
import com.easytransition.EasyTransitionOptions
import com.google.gson.Gson
import com.xh.starloop.R
import com.xh.starloop.model.dto.LocationModel
import com.xh.starloop.mvp.usercenter.adapter.AreaAdapter
import com.xh.starloop.util.FileUtils
import com.xh.starloop.view.MyDividerItemDecoration

class AreaActivity : BaseAppCompatActivity(), View.OnClickListener {

    /**
     * Parsed once in onCreate, and its data list backs the adapter, so it must be set before the
     * adapter is built.
     */
    private lateinit var locationModel: LocationModel
    private lateinit var areaAdapter: AreaAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        baseSetContentView(R.layout.activity_area_layout)

        findViewById<TextView>(R.id.toolbar_layout_title).visibility = View.VISIBLE
        findViewById<TextView>(R.id.toolbar_layout_title).text = "地区选择"
        findViewById<TextView>(R.id.toolbar_layout_commplent).text = ""
        findViewById<LinearLayout>(R.id.toolbar_layout_back_img).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.toolbar_layout_back_img).setOnClickListener(this)

        locationModel = getProvinceData()
        areaAdapter = AreaAdapter(this, locationModel.data)
        findViewById<RecyclerView>(R.id.area_rv).layoutManager =
            GridLayoutManager(this, 1)

        findViewById<RecyclerView>(R.id.area_rv).addItemDecoration(
            MyDividerItemDecoration(
                this,
                RecyclerView.VERTICAL, 1,
                R.color.line_color
            )
        )

        findViewById<RecyclerView>(R.id.area_rv).adapter = areaAdapter
        areaAdapter.setOnItemClickListener(object : AreaAdapter.OnItemClickListener {
            override fun onItemClick(
                view: View,
                position: Int,
                data: LocationModel.Province
            ) {
                // The data sits in an inner Bundle stored under the extra key "BUNDLE". A reader
                // must first fetch that bundle and then read "BUNDLE" (the Serializable province)
                // and "CITY" (its name) from inside it.
                var intent = Intent(this@AreaActivity, ProvinceActivity::class.java)
                val bundle = Bundle()
                bundle.putSerializable("BUNDLE", data)
                bundle.putString("CITY", data.name)
                intent.putExtra("BUNDLE", bundle)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

                // The transition uses the shell's floating button as its shared view.
                EasyTransition.startActivity(
                    intent,
                    EasyTransitionOptions
                        .makeTransitionOptions(
                            this@AreaActivity,
                            findViewById<ImageView>(R.id.newHomeControl)
                        )
                )
            }
        })
    }


    /**
     * Reads loc.json through FileUtils and turns it into a LocationModel with Gson, on the main
     * thread during onCreate.
     */
    private fun getProvinceData(): LocationModel {
        val locationJson = FileUtils.getJson(this, "loc.json")
        return Gson().fromJson(locationJson, LocationModel::class.java)
    }

    override fun onClick(v: View?) {
        // Compares the clicked view by reference with the toolbar back container, and ignores any
        // other view.
        when (v) {
            findViewById<LinearLayout>(R.id.toolbar_layout_back_img) -> {
                super.onBackPressed()
            }
        }
    }
}
