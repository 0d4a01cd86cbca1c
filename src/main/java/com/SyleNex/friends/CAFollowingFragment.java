package com.SyleNex.friends;

import com.SyleNex.database.entity.FriendsFollowers;

/**
 * The people the user follows; the same list as CAFollowerFragment over the rows marked following.
 */
public class CAFollowingFragment extends CAFollowerFragment {

    @Override
    public boolean isListed(FriendsFollowers person) {
        return "true".equals(person.getIsFollowing()) && !"myImage".equals(person.getImage());
    }
}
