/*
 * Lists the phone's contacts as pipes named by display name, each holding its contact uri, and
 * opens one with a view intent. The list stays as last loaded until load is called again.
 */
package indi.shinado.piping.pipes.system

import android.Manifest
import android.content.ContentUris
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.ContactsContract.Contacts
import androidx.core.content.ContextCompat
import com.ss.aris.open.pipes.BasePipe
import com.ss.aris.open.pipes.entity.Pipe

/**
 * Base pipe 3: the phone's contacts by name, when on; a pipe's executable is the contact's uri.
 */
class ContactManager : BasePipe(ID) {

    private var contacts: List<Pipe> = emptyList()

    override val all: List<Pipe>
        get() = contacts

    /**
     * Reads the contacts again when on and allowed, else lists none.
     */
    fun load(on: Boolean) {
        val contacts = ArrayList<Pipe>()
        // When off or without READ_CONTACTS permission, the list is replaced by an empty one
        // rather than kept.
        if (on && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            context.contentResolver.query(Contacts.CONTENT_URI, arrayOf(Contacts._ID, Contacts.DISPLAY_NAME),
                null, null, Contacts.DISPLAY_NAME)?.use {
                while (it.moveToNext()) {
                    // Contacts with a null display name are skipped; column 0 is the id and column
                    // 1 the name, as the projection orders them.
                    val name = it.getString(1) ?: continue
                    contacts.add(Pipe(ID, name, ContentUris.withAppendedId(Contacts.CONTENT_URI, it.getLong(0)).toString(), this))
                }
            }
        }
        this.contacts = contacts
    }

    override fun execute(pipe: Pipe) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(pipe.executable))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    companion object {
        const val ID = 3
    }
}
