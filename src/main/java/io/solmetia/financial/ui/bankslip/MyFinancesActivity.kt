/*
 * Hosts MyFinancesFragment under a toolbar with an up arrow and the my_finances title. The
 * fragment is added only on first creation, since after recreation the fragment manager restores
 * it; the up arrow just finishes the activity.
 */
package io.solmetia.financial.ui.bankslip

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar

import br.welvora.app.R

/**
 * Hosts MyFinancesFragment (Activities.MyFinances), opened from the menu.
 */
class MyFinancesActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_host)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.my_finances)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.container, MyFinancesFragment())
                    .commit()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
