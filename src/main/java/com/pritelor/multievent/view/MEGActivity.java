package com.pritelor.multievent.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pritelor.core.product.Product;
import com.pritelor.multievent.MegThemedActivity;
import com.pritelor.multievent.MultiEventProvider;
import com.pritelor.multievent.view.search.MEGSearchActivity;
import com.selbero.azimov.R;
import com.selbero.azimov.multievent.MultiEventModeManager;

/**
 * The multi-event guide: the list of events from the multi-event component, with a search action.
 * Picking an event opens it.
 */
public class MEGActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    final MultiEventProvider megComponent =
        Product.getInstance().getComponent(MultiEventProvider.class);
    // The themer sets the activity's theme, so it must come before the content view.
    final MegThemedActivity themer = new MegThemedActivity(this, megComponent.getTheme());
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_meg);

    MultiEventModeManager.enableMultiEventMode(getApplicationContext());

    final Toolbar toolbar = findViewById(R.id.meg_toolbar);
    setSupportActionBar(toolbar);
    themer.applyThemers();
    themer.setTitle(getString(R.string.app_name));

    // A recreated activity gets its list fragment back from the fragment manager.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction()
          .replace(R.id.meg_content, megComponent.createFragment())
          .commit();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_meg, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.meg_action_search) {
      startActivity(new Intent(this, MEGSearchActivity.class));
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
