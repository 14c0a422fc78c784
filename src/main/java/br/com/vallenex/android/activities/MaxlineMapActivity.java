/*
 * Gives map screens, built on MapActivity, the same setup as MaxlineActivity: onCreate relaxes
 * StrictMode, loads the raw maxline properties into a static Properties shared by every instance
 * of this class, and builds the web service client with the two Internet_URL test values. A screen
 * then calls changeToMaxlineTitle or changeToMaxlineAreaTitle to set its layout and custom title
 * bar. Unlike MaxlineActivity, it keeps its own properties, makes no copy in external storage and
 * does not refresh the area header on resume.
 */
package br.com.vallenex.android.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.vallenex.android.Parameters;
import br.com.vallenex.android.R;
import br.com.vallenex.android.webservices.WebServiceMaxline;

import com.google.android.maps.MapActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class MaxlineMapActivity extends MapActivity {

    /**
     * Same tag text as MaxlineActivity, so both classes log under one name.
     */
    private static final String TAG = "MaxlineActivity";
    private WebServiceMaxline webService;
    private static Properties properties;


    public void onCreate(Bundle savedInstanceState) {

        // permite acesso a rede na thread principal
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);

        super.onCreate(savedInstanceState);

        loadProperties();
        webService = new WebServiceMaxline(this, properties);
        getWebService().setUrlTestes(getMaxlineProperty("Internet_URL1"),
                getMaxlineProperty("Internet_URL2"));
    }

    private void loadProperties() {
        try {
            InputStream rawResources = getResources().openRawResource(R.raw.maxline);
            properties = new Properties();
            Log.i("MaxlineMapActivity loadProp:", "lendo arquivo raw");
            properties.load(rawResources);
            rawResources.close();
            // Logs GPS_MAX_DIS to show that the file loaded; null here means the key is missing.
            Log.i("MaxlineMapActivity.loadProperties()", "retornou:" + properties.getProperty("GPS_MAX_DIS"));
        } catch (Resources.NotFoundException e) {
            Log.e(MaxlineMapActivity.TAG, e.getMessage());
        } catch (IOException e) {
            Log.e(MaxlineMapActivity.TAG, e.getMessage());
        }

    }

    protected String getMaxlineProperty(String propertyName) {
        return MaxlineMapActivity.properties.getProperty(propertyName);
    }

    protected Properties getMaxlineProperties() {
        return MaxlineMapActivity.properties;
    }

    protected void changeToMaxlineTitle(int layoutResId, int titletextid) {
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(layoutResId);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);

        TextView lblCustomTitle = (TextView) findViewById(R.id.lblCustomTitle);
        lblCustomTitle.setText(titletextid);
    }

    /**
     * requestWindowFeature runs before setContentView and setFeatureInt after it; area and
     * supervisor are read only here, so they stay as set until the layout is built again.
     */
    protected void changeToMaxlineAreaTitle(int layoutResId, int titletextid) {
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(layoutResId);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title_with_area);

        TextView lblCustomTitle = (TextView) findViewById(R.id.lblCustomTitle);
        lblCustomTitle.setText(titletextid);

        TextView txtArea = (TextView) findViewById(R.id.txtArea);
        TextView txtSupervisor = (TextView) findViewById(R.id.txtSupervisor);
        ImageView imgIcone = (ImageView) findViewById(R.id.imgIconeArea);
        class chamarTelaArea implements View.OnClickListener {
            public void onClick(View v) {
                Intent i = new Intent(MaxlineMapActivity.this, Area.class);
                startActivity(i);
            }
        }
        txtArea.setOnClickListener(new chamarTelaArea());
        txtSupervisor.setOnClickListener(new chamarTelaArea());
        imgIcone.setOnClickListener(new chamarTelaArea());

        txtArea.setText(getParameters().getCodArea());
        txtSupervisor.setText(getParameters().getSupervisor());

    }

    protected Parameters getParameters() {
        return Parameters.getInstance();
    }

    public WebServiceMaxline getWebService() {
        return webService;
    }

    public void setWebService(WebServiceMaxline webService) {
        this.webService = webService;
    }

    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

}
