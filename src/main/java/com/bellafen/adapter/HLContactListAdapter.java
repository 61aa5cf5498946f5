/*
 * Shows contacts by name, each row with the contacts file icon. Tapping a row opens the system
 * insert-contact screen, prefilled with the contact's name, phone numbers and emails. getView
 * binds the row and a click listener for its contact, and newContact turns the contact into the
 * insert intent. editContact builds the same data rows for an insert-or-edit intent.
 */
package com.bellafen.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calberio.adapter.HLBaseAdapter;
import com.calberio.contact.HLContact;
import com.calberio.nas.kingfast.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人列表Adapter
 */
public class HLContactListAdapter extends HLBaseAdapter
{

    private LayoutInflater layoutInflater;

    public HLContactListAdapter(List list, Context context)
    {
        super(list, context);
        // With a null context the inflater stays null and getView fails when it inflates a row, so
        // a real context is required.
        if (context != null)
        {
            layoutInflater = LayoutInflater.from(context);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup)
    {
        final HLContact contact = (HLContact) getList().get(position);
        View view;
        HLContactHolder contactHlolder;
        if (convertView == null)
        {
            view = layoutInflater.inflate(R.layout.contact_file_list_item, null , false);
            ImageView icon = (ImageView) view.findViewById(R.id.file_icon);
            // The icon is set only when the row is created; it is the same for every contact, so
            // recycled rows keep it.
            icon.setImageResource(R.drawable.ic_file_type_contacts);
            TextView contactsName = (TextView) view.findViewById(R.id.file_name);
            contactHlolder = new HLContactHolder(contactsName);
            view.setTag(contactHlolder);
        }
        else
        {
            view = convertView;
            contactHlolder = (HLContactHolder) view.getTag();
        }
        
        contactHlolder.name.setText(contact.getName());
        // The listener is replaced on every bind, so a recycled row opens the contact it now shows
        // rather than the one it was built for.
        view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                newContact(contact);
            }
        });
        return view;
    }
    
    private void newContact(HLContact currentContact) {
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, currentContact.getName());
        // One ContentValues row per phone and per email, each tagged with its data kind; null
        // arrays add nothing. Example: two phones and one email give three rows.
        ArrayList<ContentValues> contactData = new ArrayList<ContentValues>();
        if (currentContact.getPhones() != null) {
            for (int i = 0; i < currentContact.getPhones().length; i++) {
                ContentValues row1 = new ContentValues();
                row1.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/phone_v2");
                row1.put(ContactsContract.CommonDataKinds.Phone.NUMBER, currentContact.getPhones()[i]);
                contactData.add(row1);
            }
        }
        if (currentContact.getEmails() != null) {
            for (int i = 0; i < currentContact.getEmails().length; i++) {
                ContentValues row2 = new ContentValues();
                row2.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/email_v2");
                row2.put(ContactsContract.CommonDataKinds.Email.DATA, currentContact.getEmails()[i]);
                contactData.add(row2);
            }
        }
        // Insert.DATA carries the rows as extra data items for the contact being created.
        intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, contactData);
        context.startActivity(intent);
    }

    private void editContact(HLContact currentContact) {
        // Unlike newContact, this uses the insert-or-edit action, which lets the user add the data
        // to an existing contact or a new one, and it sends no name.
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        ArrayList<ContentValues> contactData = new ArrayList<ContentValues>();
        if (currentContact.getPhones() != null) {
            for (int i = 0; i < currentContact.getPhones().length; i++) {
                ContentValues row1 = new ContentValues();
                row1.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/phone_v2");
                row1.put(ContactsContract.CommonDataKinds.Phone.NUMBER, currentContact.getPhones()[i]);
                contactData.add(row1);
            }
        }
        if (currentContact.getEmails() != null) {
            for (int i = 0; i < currentContact.getEmails().length; i++) {
                ContentValues row2 = new ContentValues();
                row2.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.item/email_v2");
                row2.put(ContactsContract.CommonDataKinds.Email.DATA, currentContact.getEmails()[i]);
                contactData.add(row2);
            }
        }
        intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, contactData);
        context.startActivity(intent);
    }
}
