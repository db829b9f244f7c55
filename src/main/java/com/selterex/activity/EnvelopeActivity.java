/*
 * Shows a title bar with a back button over a RecyclerView of envelopes, laid out by a vertical
 * staggered grid and filled by EnvelopeAdapter.
 */
package com.selterex.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.selterex.R;
import com.selterex.adapter.EnvelopeAdapter;
import com.selterex.utils.HZDodo;
import com.selterex.widget.CustomTitle;

public class EnvelopeActivity extends BaseActivity {

    private RecyclerView rv_envelope_pinterest;
    private RecyclerView.LayoutManager mLayoutManager;
    private EnvelopeAdapter mEnvelopeAdapter;
    private CustomTitle customTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_envelope);
        initView();
        init();
        setListener();
    }

    private void initView () {

        customTitle = (CustomTitle) findViewById(R.id.custom_title);
        customTitle.setTitleValue("红包");
        customTitle.showLeftButton();
        customTitle.getLeftBtn().setImageResource(R.mipmap.title_common_back);

        rv_envelope_pinterest = (RecyclerView) findViewById(R.id.rv_envelope_pinterest);
    }

    private void init () {
        // One column makes the staggered grid a plain vertical list; changing it also changes the
        // item width computed below.
        int columnCount = 1;
        mLayoutManager = new StaggeredGridLayoutManager(columnCount, StaggeredGridLayoutManager.VERTICAL);
        rv_envelope_pinterest.setLayoutManager(mLayoutManager);

        HZDodo _dodo = new HZDodo(EnvelopeActivity.this, true);

        mEnvelopeAdapter = new EnvelopeAdapter(this);
        // Each item gets the width reported by HZDodo divided by the column count, so a width of
        // 1080 with 2 columns gives 540.
        mEnvelopeAdapter.setScreenWidth(_dodo.getfWidth() / columnCount);
        rv_envelope_pinterest.setAdapter(mEnvelopeAdapter);
        // Tells RecyclerView that changes to the adapter's content do not change its own size, so
        // it can skip laying itself out again.
        rv_envelope_pinterest.setHasFixedSize(true);
    }

    private void setListener () {

        customTitle.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }
}
