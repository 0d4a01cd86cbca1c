package com.SyleNex.friends;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.SyleNex.chat.support.CAChatWithSupport;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.entity.FriendsFollowers;
import com.SyleNex.database.entity.HelplineCategory;
import com.SyleNex.user.profile.UserPublicProfile;
import com.helloenglish.ielts.R;

import java.util.ArrayList;

/**
 * The people who follow the user (rows of FriendsFollowers kept by FriendListDownloadService),
 * filtered by the search box. A row opens that person's public profile; when the host asks for a
 * result ("isBackResult"), the row is handed back to it instead, and when it picks a friend to send
 * something to ("isChat"), the chat with that friend opens.
 */
public class CAFollowerFragment extends Fragment implements AdapterView.OnItemClickListener {

    public ArrayList<FriendsFollowers> people = new ArrayList<>();
    public ArrayList<FriendsFollowers> shown = new ArrayList<>();
    public String filter = "";
    public PeopleAdapter adapter = new PeopleAdapter();

    /**
     * Whether a stored row belongs to this list. The report card keeps the user's own row (image
     * "myImage") as follower and following for its friends' ranking; it is no one to list here.
     */
    public boolean isListed(FriendsFollowers person) {
        return "true".equals(person.getIsFollower()) && !"myImage".equals(person.getImage());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        people.clear();
        for (FriendsFollowers person : FriendsFollowers.getAll()) {
            if (isListed(person)) {
                people.add(person);
            }
        }
        filterList(filter);
    }

    public void filterList(String text) {
        filter = text == null ? "" : text.trim().toLowerCase();
        shown.clear();
        for (FriendsFollowers person : people) {
            if (String.valueOf(person.getName()).toLowerCase().contains(filter)
                    || String.valueOf(person.getHelloCode()).toLowerCase().contains(filter)) {
                shown.add(person);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FriendsFollowers person = shown.get(position);
        Bundle arguments = getArguments();
        if (arguments != null && arguments.getBoolean("isBackResult", false)) {
            Intent result = new Intent();
            result.putExtra("helloCode", person.getHelloCode());
            result.putExtra("friendName", person.getName());
            result.putExtra("emailId", person.getFriendId());
            getActivity().setResult(Activity.RESULT_OK, result);
            getActivity().finish();
            return;
        }
        if (arguments != null && arguments.getBoolean("isChat", false)) {
            // Chosen to send something to (SelectFriendActivity): the chat with that friend opens,
            // its message box holding what is shared ("url").
            HelplineCategory category = new HelplineCategory();
            category.categoryName = person.getHelloCode();
            category.categoryTitle = person.getName();
            category.senderImage = person.getImage();
            category.userId = Preferences.get(getActivity(), "USER_EMAIL", "unknown");
            Intent chat = new Intent(getActivity(), CAChatWithSupport.class);
            chat.putExtras(arguments);
            chat.putExtra("category", category);
            chat.putExtra("senderImage", category.senderImage);
            chat.putExtra("circleColor", "ca_light_blue");
            startActivity(chat);
            getActivity().finish();
            return;
        }
        Intent intent = new Intent(getActivity(), UserPublicProfile.class);
        intent.putExtra("helloCode", person.getHelloCode());
        intent.putExtra("friendName", person.getName());
        intent.putExtra("emailId", person.getFriendId());
        intent.putExtra("isFollower", person.getIsFollower());
        intent.putExtra("isFollowing", person.getIsFollowing());
        intent.putExtra("isCalledFromSearch", true);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    public class PeopleAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return shown.size();
        }

        @Override
        public Object getItem(int position) {
            return shown.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_my_followers, parent, false);
            }
            FriendsFollowers person = shown.get(position);
            String name = String.valueOf(person.getName());
            ((TextView) view.findViewById(R.id.title)).setText(name);
            ((TextView) view.findViewById(R.id.hellocodeTV)).setText(person.getHelloCode());
            ((TextView) view.findViewById(R.id.userNameLetter)).setText(name.isEmpty() ? "" : name.substring(0, 1).toUpperCase());
            return view;
        }
    }
}
