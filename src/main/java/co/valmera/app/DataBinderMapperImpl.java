/*
 * Connects each layout resource id to its generated binding class for the data binding framework.
 * A static table maps each R.layout id to a local number from 1 to 32. getDataBinder looks up that
 * number, checks the root view's tag against the expected "layout/<name>_0" string, and then
 * either builds the matching binding or throws. collectDependencies returns the mappers of other
 * modules, which the framework also asks. getLayoutId goes the other way, from a tag to a layout
 * id, by reflection over R.layout, and convertBrIdToString turns a BR field value back into that
 * field's name.
 */
package co.valmera.app;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import databinding.ActivityChangeLangaugeBindingImpl;
import databinding.ActivityHmsliveClassBindingImpl;
import databinding.ActivityLiveSessionBindingImpl;
import databinding.ActivitySignupV2BindingImpl;
import databinding.ChatFragmentBindingImpl;
import databinding.DialogTitleDiscButtonBindingImpl;
import databinding.FragmentHmsChatBindingImpl;
import databinding.FragmentLoginPagerBindingImpl;
import databinding.GrowInstituteTooltipLayoutBindingImpl;
import databinding.HmsRoomFragmentBindingImpl;
import databinding.HmsSettingsFragmentBindingImpl;
import databinding.IncludeGotItLayoutBindingImpl;
import databinding.ItemHeaderBundleLayoutBindingImpl;
import databinding.ItemHmsLiveclassPeopleLayoutBindingImpl;
import databinding.ItemInlineVideoBindingImpl;
import databinding.ItemLanguageBindingImpl;
import databinding.ItemLiveclassPeopleLayoutBindingImpl;
import databinding.ItemMessageReceivedBindingImpl;
import databinding.ItemMessageSentBindingImpl;
import databinding.ItemPollOptionBindingImpl;
import databinding.ItemPollResultBindingImpl;
import databinding.ItemRaisedHandBindingImpl;
import databinding.ItemRecommendCourseBindingImpl;
import databinding.ItemSectionLayoutBindingImpl;
import databinding.LayoutBottomsheetAppSharabilityBindingImpl;
import databinding.MessageBlockedPanelBindingImpl;
import databinding.MessagePanelBindingImpl;
import databinding.MessagePanelBindingLandImpl;
import databinding.PostersFragmentBindingImpl;
import databinding.RoomFragmentBindingImpl;
import databinding.RvChatLayoutBindingImpl;
import databinding.SessionMenuFragmentBindingImpl;
import databinding.SettingsFragmentBindingImpl;

/**
 * Stateless apart from the static lookup table, so one instance can serve any number of calls.
 * Adding a layout takes three matching edits: a new constant, a table entry and a switch case. If
 * any one is missing, that layout silently falls through to null.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids start at 1 because SparseIntArray.get returns 0 for a key it does not hold. The
   * value 0 therefore means "not one of this module's layouts", and the "> 0" tests in both
   * getDataBinder overloads and in getLayoutId rely on that. Each constant must stay unique and
   * nonzero.
   */
  private static final int LAYOUT_ACTIVITYCHANGELANGAUGE = 1;

  private static final int LAYOUT_ACTIVITYHMSLIVECLASS = 2;

  private static final int LAYOUT_ACTIVITYLIVESESSION = 3;

  private static final int LAYOUT_ACTIVITYSIGNUPV2 = 4;

  private static final int LAYOUT_CHATFRAGMENT = 5;

  private static final int LAYOUT_DIALOGTITLEDISCBUTTON = 6;

  private static final int LAYOUT_FRAGMENTHMSCHAT = 7;

  private static final int LAYOUT_FRAGMENTLOGINPAGER = 8;

  private static final int LAYOUT_GROWINSTITUTETOOLTIPLAYOUT = 9;

  private static final int LAYOUT_HMSROOMFRAGMENT = 10;

  private static final int LAYOUT_HMSSETTINGSFRAGMENT = 11;

  private static final int LAYOUT_INCLUDEGOTITLAYOUT = 12;

  private static final int LAYOUT_ITEMHEADERBUNDLELAYOUT = 13;

  private static final int LAYOUT_ITEMHMSLIVECLASSPEOPLELAYOUT = 14;

  private static final int LAYOUT_ITEMINLINEVIDEO = 15;

  private static final int LAYOUT_ITEMLANGUAGE = 16;

  private static final int LAYOUT_ITEMLIVECLASSPEOPLELAYOUT = 17;

  private static final int LAYOUT_ITEMMESSAGERECEIVED = 18;

  private static final int LAYOUT_ITEMMESSAGESENT = 19;

  private static final int LAYOUT_ITEMPOLLOPTION = 20;

  private static final int LAYOUT_ITEMPOLLRESULT = 21;

  private static final int LAYOUT_ITEMRAISEDHAND = 22;

  private static final int LAYOUT_ITEMRECOMMENDCOURSE = 23;

  private static final int LAYOUT_ITEMSECTIONLAYOUT = 24;

  private static final int LAYOUT_LAYOUTBOTTOMSHEETAPPSHARABILITY = 25;

  private static final int LAYOUT_MESSAGEBLOCKEDPANEL = 26;

  private static final int LAYOUT_MESSAGEPANEL = 27;

  private static final int LAYOUT_POSTERSFRAGMENT = 28;

  private static final int LAYOUT_ROOMFRAGMENT = 29;

  private static final int LAYOUT_RVCHATLAYOUT = 30;

  private static final int LAYOUT_SESSIONMENUFRAGMENT = 31;

  private static final int LAYOUT_SETTINGSFRAGMENT = 32;

  /**
   * Keys are R.layout resource ids and values are the local ids 1 to 32. The initial capacity of
   * 32 matches the number of put calls below, so filling it does not grow the backing arrays.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(32);

  static {
    // Runs once, at class load, before any lookup can happen. Each put pairs one layout with its
    // own constant.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_change_langauge, LAYOUT_ACTIVITYCHANGELANGAUGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_hmslive_class, LAYOUT_ACTIVITYHMSLIVECLASS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_live_session, LAYOUT_ACTIVITYLIVESESSION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_signup_v2, LAYOUT_ACTIVITYSIGNUPV2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.chat_fragment, LAYOUT_CHATFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_title_disc_button, LAYOUT_DIALOGTITLEDISCBUTTON);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_hms_chat, LAYOUT_FRAGMENTHMSCHAT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_login_pager, LAYOUT_FRAGMENTLOGINPAGER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.grow_institute_tooltip_layout, LAYOUT_GROWINSTITUTETOOLTIPLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.hms_room_fragment, LAYOUT_HMSROOMFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.hms_settings_fragment, LAYOUT_HMSSETTINGSFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.include_got_it_layout, LAYOUT_INCLUDEGOTITLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_header_bundle_layout, LAYOUT_ITEMHEADERBUNDLELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_hms_liveclass_people_layout, LAYOUT_ITEMHMSLIVECLASSPEOPLELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_inline_video, LAYOUT_ITEMINLINEVIDEO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_language, LAYOUT_ITEMLANGUAGE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_liveclass_people_layout, LAYOUT_ITEMLIVECLASSPEOPLELAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_message_received, LAYOUT_ITEMMESSAGERECEIVED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_message_sent, LAYOUT_ITEMMESSAGESENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_poll_option, LAYOUT_ITEMPOLLOPTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_poll_result, LAYOUT_ITEMPOLLRESULT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_raised_hand, LAYOUT_ITEMRAISEDHAND);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_recommend_course, LAYOUT_ITEMRECOMMENDCOURSE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_section_layout, LAYOUT_ITEMSECTIONLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_bottomsheet_app_sharability, LAYOUT_LAYOUTBOTTOMSHEETAPPSHARABILITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.message_blocked_panel, LAYOUT_MESSAGEBLOCKEDPANEL);
    // message_panel has both a portrait and a landscape variant, yet it gets a single table entry
    // and a single local id. The switch case for it tells the two variants apart by tag.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.message_panel, LAYOUT_MESSAGEPANEL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.posters_fragment, LAYOUT_POSTERSFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.room_fragment, LAYOUT_ROOMFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.rv_chat_layout, LAYOUT_RVCHATLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.session_menu_fragment, LAYOUT_SESSIONMENUFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.settings_fragment, LAYOUT_SETTINGSFRAGMENT);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 3 matches the three mappers added. When this mapper returns null or 0 for a
    // layout, the framework asks these, which cover the base adapters library and the two other
    // modules' layouts.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.draw.vj.DataBinderMapperImpl());
    result.add(new com.xprep.library.doodling.DataBinderMapperImpl());
    return result;
  }


  /**
   * Produces the binding for a layout inflated as a single root view. It returns null for a layout
   * id this module does not own, and throws for an owned layout whose root tag is absent or wrong.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An id from another module, or any unknown id, gives 0 here. The method then skips straight
    // to return null so that a dependency mapper can answer instead.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Root views of data-binding layouts carry a tag naming their layout file. Without a tag no
      // variant can be chosen, so this fails hard instead of returning null, because the layout id
      // claims this module owns the view.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Every case except LAYOUT_MESSAGEPANEL accepts exactly one tag. For example, layout id
      // item_language with tag "layout/item_language_0" builds ItemLanguageBindingImpl. The same
      // id with tag "layout/item_poll_option_0" throws IllegalArgumentException naming
      // item_language and quoting the received tag.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYCHANGELANGAUGE: {
          if("layout/activity_change_langauge_0".equals(tag)) {
            return new ActivityChangeLangaugeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_change_langauge is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYHMSLIVECLASS: {
          if("layout/activity_hmslive_class_0".equals(tag)) {
            return new ActivityHmsliveClassBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_hmslive_class is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLIVESESSION: {
          if("layout/activity_live_session_0".equals(tag)) {
            return new ActivityLiveSessionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_live_session is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSIGNUPV2: {
          if("layout/activity_signup_v2_0".equals(tag)) {
            return new ActivitySignupV2BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_signup_v2 is invalid. Received: " + tag);
        }
        case  LAYOUT_CHATFRAGMENT: {
          if("layout/chat_fragment_0".equals(tag)) {
            return new ChatFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for chat_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGTITLEDISCBUTTON: {
          if("layout/dialog_title_disc_button_0".equals(tag)) {
            return new DialogTitleDiscButtonBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_title_disc_button is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTHMSCHAT: {
          if("layout/fragment_hms_chat_0".equals(tag)) {
            return new FragmentHmsChatBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_hms_chat is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTLOGINPAGER: {
          if("layout/fragment_login_pager_0".equals(tag)) {
            return new FragmentLoginPagerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_login_pager is invalid. Received: " + tag);
        }
        case  LAYOUT_GROWINSTITUTETOOLTIPLAYOUT: {
          if("layout/grow_institute_tooltip_layout_0".equals(tag)) {
            return new GrowInstituteTooltipLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for grow_institute_tooltip_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_HMSROOMFRAGMENT: {
          if("layout/hms_room_fragment_0".equals(tag)) {
            return new HmsRoomFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for hms_room_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_HMSSETTINGSFRAGMENT: {
          if("layout/hms_settings_fragment_0".equals(tag)) {
            return new HmsSettingsFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for hms_settings_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_INCLUDEGOTITLAYOUT: {
          if("layout/include_got_it_layout_0".equals(tag)) {
            return new IncludeGotItLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for include_got_it_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMHEADERBUNDLELAYOUT: {
          if("layout/item_header_bundle_layout_0".equals(tag)) {
            return new ItemHeaderBundleLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_header_bundle_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMHMSLIVECLASSPEOPLELAYOUT: {
          if("layout/item_hms_liveclass_people_layout_0".equals(tag)) {
            return new ItemHmsLiveclassPeopleLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_hms_liveclass_people_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMINLINEVIDEO: {
          if("layout/item_inline_video_0".equals(tag)) {
            return new ItemInlineVideoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_inline_video is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMLANGUAGE: {
          if("layout/item_language_0".equals(tag)) {
            return new ItemLanguageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_language is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMLIVECLASSPEOPLELAYOUT: {
          if("layout/item_liveclass_people_layout_0".equals(tag)) {
            return new ItemLiveclassPeopleLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_liveclass_people_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMMESSAGERECEIVED: {
          if("layout/item_message_received_0".equals(tag)) {
            return new ItemMessageReceivedBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_message_received is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMMESSAGESENT: {
          if("layout/item_message_sent_0".equals(tag)) {
            return new ItemMessageSentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_message_sent is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMPOLLOPTION: {
          if("layout/item_poll_option_0".equals(tag)) {
            return new ItemPollOptionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_poll_option is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMPOLLRESULT: {
          if("layout/item_poll_result_0".equals(tag)) {
            return new ItemPollResultBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_poll_result is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMRAISEDHAND: {
          if("layout/item_raised_hand_0".equals(tag)) {
            return new ItemRaisedHandBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_raised_hand is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMRECOMMENDCOURSE: {
          if("layout/item_recommend_course_0".equals(tag)) {
            return new ItemRecommendCourseBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_recommend_course is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMSECTIONLAYOUT: {
          if("layout/item_section_layout_0".equals(tag)) {
            return new ItemSectionLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_section_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTBOTTOMSHEETAPPSHARABILITY: {
          if("layout/layout_bottomsheet_app_sharability_0".equals(tag)) {
            return new LayoutBottomsheetAppSharabilityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_bottomsheet_app_sharability is invalid. Received: " + tag);
        }
        case  LAYOUT_MESSAGEBLOCKEDPANEL: {
          if("layout/message_blocked_panel_0".equals(tag)) {
            return new MessageBlockedPanelBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for message_blocked_panel is invalid. Received: " + tag);
        }
        case  LAYOUT_MESSAGEPANEL: {
          // The landscape tag is tried first. "layout-land/message_panel_0" gives
          // MessagePanelBindingLandImpl, "layout/message_panel_0" gives MessagePanelBindingImpl,
          // and any other tag throws. A new configuration variant of message_panel needs its own
          // branch here, or inflating it throws.
          if("layout-land/message_panel_0".equals(tag)) {
            return new MessagePanelBindingLandImpl(component, view);
          }
          if("layout/message_panel_0".equals(tag)) {
            return new MessagePanelBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for message_panel is invalid. Received: " + tag);
        }
        case  LAYOUT_POSTERSFRAGMENT: {
          if("layout/posters_fragment_0".equals(tag)) {
            return new PostersFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for posters_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_ROOMFRAGMENT: {
          if("layout/room_fragment_0".equals(tag)) {
            return new RoomFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for room_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_RVCHATLAYOUT: {
          if("layout/rv_chat_layout_0".equals(tag)) {
            return new RvChatLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for rv_chat_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_SESSIONMENUFRAGMENT: {
          if("layout/session_menu_fragment_0".equals(tag)) {
            return new SessionMenuFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for session_menu_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_SETTINGSFRAGMENT: {
          if("layout/settings_fragment_0".equals(tag)) {
            return new SettingsFragmentBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for settings_fragment is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the lookup gave 0, since every case either returns or throws.
    return null;
  }

  /**
   * The overload for layouts with several root views, such as a merge root.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array gives null before any lookup, so views[0] below is always present.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first root view's tag is read. A null tag there throws even though the other
      // views are never inspected.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // This switch has no cases, so a known layout whose first view is tagged still falls through
      // to return null.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // "layout/<name>_0" (or "layout-land/...") names the layout; 0 for a tag of no layout here.
    if (tag == null || !tag.endsWith("_0") || tag.indexOf('/') < 0) {
      // Rejects a null tag, any tag not ending in "_0", and any tag without a '/'. Each of these
      // returns 0 before reflection is attempted.
      return 0;
    }
    try {
      // The text between the first '/' and the trailing "_0" is taken as the R.layout field name.
      // For example, "layout-land/message_panel_0" gives "message_panel", whose static value is
      // read with getInt(null).
      int id = R.layout.class.getField(tag.substring(tag.indexOf('/') + 1, tag.length() - 2)).getInt(null);
      // The reflected id is returned only if the lookup table holds it. So an R.layout field that
      // exists but belongs to a layout outside this mapper still gives 0, leaving it to a
      // dependency mapper.
      return INTERNAL_LAYOUT_ID_LOOKUP.get(id) > 0 ? id : 0;
    } catch (ReflectiveOperationException e) {
      return 0;
    }
  }

  @Override
  public String convertBrIdToString(int localId) {
    // A linear scan over BR's public fields returns the name of the first field whose int value
    // equals localId. For example, if some BR field holds 5, then localId 5 returns that field's
    // name. If nothing matches, the loop ends and null is returned.
    for (java.lang.reflect.Field f : BR.class.getFields()) {
      try {
        if (f.getInt(null) == localId) {
          return f.getName();
        }
      } catch (IllegalAccessException e) {
        // An access failure on any one field ends the whole scan with null. The remaining fields
        // are not tried.
        return null;
      }
    }
    return null;
  }
}
