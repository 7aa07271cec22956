/*
 * Concrete binding for activity_generic. It maps the inflated layout into a 28-slot array, passes
 * the typed views to the parent constructor, and wires five click listeners to one
 * BottomNavigationHandler. Changes are recorded as bits in mDirtyFlags, written under the instance
 * lock: setBottomNavigationHandler sets 0x1, invalidateAll sets 0x2, and each then requests a
 * rebind. executeBindings later takes and clears the flags. When either bit was set, it refreshes
 * the listeners on five LinearLayouts, then runs any pending bindings of the view stub's binding
 * once the stub has been inflated. Listener wrappers are created lazily and reused across rebinds;
 * only the handler they point to is swapped.
 */
package com.evvito.bazar.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.evvito.bazar.R;

public class ActivityGenericBindingImpl extends ActivityGenericBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Null because this layout has no included layouts with bindings of their own.
        sIncludes = null;
        // Maps each view ID to its slot in the bindings array. Slots 6 to 27 are filled by ID
        // lookup; slots 0 to 5 hold the root and the five tagged LinearLayouts.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.cl_generic, 6);
        sViewsWithIds.put(R.id.cl_top_and_middle_content, 7);
        sViewsWithIds.put(R.id.fcv_hidden_top_container, 8);
        sViewsWithIds.put(R.id.fcv_top_navigation, 9);
        sViewsWithIds.put(R.id.fl_middle_content, 10);
        sViewsWithIds.put(R.id.vs_generic, 11);
        sViewsWithIds.put(R.id.fcv_hidden_middle_container, 12);
        sViewsWithIds.put(R.id.fcv_user_menu, 13);
        sViewsWithIds.put(R.id.cl_bottom_navigation_background, 14);
        sViewsWithIds.put(R.id.cl_bottom_navigation, 15);
        sViewsWithIds.put(R.id.iv_home_image, 16);
        sViewsWithIds.put(R.id.tv_home_title, 17);
        sViewsWithIds.put(R.id.iv_favourites_image, 18);
        sViewsWithIds.put(R.id.tv_favourites_title, 19);
        sViewsWithIds.put(R.id.iv_new_message_indicator, 20);
        sViewsWithIds.put(R.id.iv_conversations_image, 21);
        sViewsWithIds.put(R.id.tv_conversations_title, 22);
        sViewsWithIds.put(R.id.ll_closed_menu, 23);
        sViewsWithIds.put(R.id.ll_opened_menu, 24);
        sViewsWithIds.put(R.id.fcv_side_navigation, 25);
        sViewsWithIds.put(R.id.fcv_side_navigation_elevated, 26);
        sViewsWithIds.put(R.id.fcv_bottom_navigation, 27);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * mboundView1 to mboundView5 are the click targets: executeBindings gives them the search,
     * favourites, adCreation, messages and menu listeners, in that order.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView1;
    @NonNull
    private final android.widget.LinearLayout mboundView2;
    @NonNull
    private final android.widget.LinearLayout mboundView3;
    @NonNull
    private final android.widget.LinearLayout mboundView4;
    @NonNull
    private final android.widget.LinearLayout mboundView5;
    // variables
    private OnClickListenerImpl mBottomNavigationHandlerFavouritesAndroidViewViewOnClickListener;
    /**
     * Cached listener wrappers, one per handler method, each created on the first rebind that has
     * a non-null handler and then kept for reuse.
     */
    private OnClickListenerImpl1 mBottomNavigationHandlerMenuAndroidViewViewOnClickListener;
    private OnClickListenerImpl2 mBottomNavigationHandlerSearchAndroidViewViewOnClickListener;
    private OnClickListenerImpl3 mBottomNavigationHandlerAdCreationAndroidViewViewOnClickListener;
    private OnClickListenerImpl4 mBottomNavigationHandlerMessagesAndroidViewViewOnClickListener;

    public ActivityGenericBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the tree under root and fills an array of 28 slots, indices 0 to 27,
        // matching the highest index in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 28, sIncludes, sViewsWithIds));
    }
    /**
     * The indices passed to super must follow the parent constructor's parameter order; a wrong
     * index would cast the wrong view, throwing ClassCastException or binding the wrong field.
     */
    private ActivityGenericBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[15]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[14]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[7]
            , (androidx.fragment.app.FragmentContainerView) bindings[27]
            , (androidx.fragment.app.FragmentContainerView) bindings[12]
            , (androidx.fragment.app.FragmentContainerView) bindings[8]
            , (androidx.fragment.app.FragmentContainerView) bindings[25]
            , (androidx.fragment.app.FragmentContainerView) bindings[26]
            , (androidx.fragment.app.FragmentContainerView) bindings[9]
            , (androidx.fragment.app.FragmentContainerView) bindings[13]
            , (android.widget.FrameLayout) bindings[10]
            , (android.widget.ImageView) bindings[21]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.ImageView) bindings[20]
            , (android.widget.LinearLayout) bindings[23]
            , (android.widget.LinearLayout) bindings[24]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[17]
            , new androidx.databinding.ViewStubProxy((ViewStub) bindings[11])
            );
        // Clearing each tag after capture means the tags that mapBindings used to find these views
        // do not stay on them.
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.LinearLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.LinearLayout) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.LinearLayout) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.LinearLayout) bindings[5];
        this.mboundView5.setTag(null);
        // Lets the stub proxy bind the layout it inflates later with this binding's component, and
        // lets this binding reach that inner binding in executeBindings.
        this.vsGeneric.setContainingBinding(this);
        // Associates this binding with root, so the binding can later be found from the view.
        setRootTag(root);
        // Forces a first executeBindings, so the five listeners are assigned even if no handler is
        // ever set; with a null handler they are all set to null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment, not OR: it replaces any earlier bits, including the all-ones
                // starting value of mDirtyFlags, with 0x2, which falls inside the 0x3 mask that
                // executeBindings checks.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any dirty bit is set; the bits are cleared only when executeBindings
            // takes them.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable ID 1 is recognised, and it is the same ID that setBottomNavigationHandler
        // reports; any other ID returns false, so the caller knows this layout has no such
        // variable.
        if (1 == variableId) {
            setBottomNavigationHandler((com.evvito.bazar.utils.BottomNavigationHandler) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setBottomNavigationHandler(@Nullable com.evvito.bazar.utils.BottomNavigationHandler BottomNavigationHandler) {
        this.mBottomNavigationHandler = BottomNavigationHandler;
        synchronized(this) {
            // OR keeps a pending 0x2 from invalidateAll, so a handler set before the first bind
            // still leads to a full pass.
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding that property 1, the handler, has changed.
        notifyPropertyChanged(1);
        // Schedules executeBindings rather than running it now, so several sets before the next
        // pass collapse into one pass that uses the last handler.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // There are no observed fields (the local field count is 0), so no field change can
        // require a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are copied and cleared under the lock, so a setter that runs during this pass sets
        // a fresh bit and leads to another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once into a local, so all five listeners in this pass get the same handler even if
        // the field changes meanwhile.
        com.evvito.bazar.utils.BottomNavigationHandler BottomNavigationHandler = mBottomNavigationHandler;
        android.view.View.OnClickListener BottomNavigationHandlerFavouritesAndroidViewViewOnClickListener = null;
        android.view.View.OnClickListener BottomNavigationHandlerMenuAndroidViewViewOnClickListener = null;
        android.view.View.OnClickListener BottomNavigationHandlerAdCreationAndroidViewViewOnClickListener = null;
        android.view.View.OnClickListener BottomNavigationHandlerMessagesAndroidViewViewOnClickListener = null;
        android.view.View.OnClickListener BottomNavigationHandlerSearchAndroidViewViewOnClickListener = null;

        // 0x3 covers both the handler bit (0x1) and the invalidate bit (0x2). For example, after
        // only setBottomNavigationHandler, dirty is 0x1, and 0x1 & 0x3 = 1, so the listeners are
        // rebuilt; with dirty 0 the pass skips them.
        if ((dirtyFlags & 0x3L) != 0) {



                // With a null handler no wrapper is touched and the five locals stay null, so the
                // assignments below clear every click listener.
                if (BottomNavigationHandler != null) {
                    // read BottomNavigationHandler::favourites
                    BottomNavigationHandlerFavouritesAndroidViewViewOnClickListener = (((mBottomNavigationHandlerFavouritesAndroidViewViewOnClickListener == null) ? (mBottomNavigationHandlerFavouritesAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mBottomNavigationHandlerFavouritesAndroidViewViewOnClickListener).setValue(BottomNavigationHandler));
                    // read BottomNavigationHandler::menu
                    BottomNavigationHandlerMenuAndroidViewViewOnClickListener = (((mBottomNavigationHandlerMenuAndroidViewViewOnClickListener == null) ? (mBottomNavigationHandlerMenuAndroidViewViewOnClickListener = new OnClickListenerImpl1()) : mBottomNavigationHandlerMenuAndroidViewViewOnClickListener).setValue(BottomNavigationHandler));
                    // read BottomNavigationHandler::search
                    BottomNavigationHandlerSearchAndroidViewViewOnClickListener = (((mBottomNavigationHandlerSearchAndroidViewViewOnClickListener == null) ? (mBottomNavigationHandlerSearchAndroidViewViewOnClickListener = new OnClickListenerImpl2()) : mBottomNavigationHandlerSearchAndroidViewViewOnClickListener).setValue(BottomNavigationHandler));
                    // read BottomNavigationHandler::adCreation
                    BottomNavigationHandlerAdCreationAndroidViewViewOnClickListener = (((mBottomNavigationHandlerAdCreationAndroidViewViewOnClickListener == null) ? (mBottomNavigationHandlerAdCreationAndroidViewViewOnClickListener = new OnClickListenerImpl3()) : mBottomNavigationHandlerAdCreationAndroidViewViewOnClickListener).setValue(BottomNavigationHandler));
                    // read BottomNavigationHandler::messages
                    BottomNavigationHandlerMessagesAndroidViewViewOnClickListener = (((mBottomNavigationHandlerMessagesAndroidViewViewOnClickListener == null) ? (mBottomNavigationHandlerMessagesAndroidViewViewOnClickListener = new OnClickListenerImpl4()) : mBottomNavigationHandlerMessagesAndroidViewViewOnClickListener).setValue(BottomNavigationHandler));
                }
        }
        // The same mask again: the listeners built above are now pushed onto the views whenever
        // the handler or a full invalidation changed.
        if ((dirtyFlags & 0x3L) != 0) {

            this.mboundView1.setOnClickListener(BottomNavigationHandlerSearchAndroidViewViewOnClickListener);
            this.mboundView2.setOnClickListener(BottomNavigationHandlerFavouritesAndroidViewViewOnClickListener);
            this.mboundView3.setOnClickListener(BottomNavigationHandlerAdCreationAndroidViewViewOnClickListener);
            this.mboundView4.setOnClickListener(BottomNavigationHandlerMessagesAndroidViewViewOnClickListener);
            this.mboundView5.setOnClickListener(BottomNavigationHandlerMenuAndroidViewViewOnClickListener);
        }
        // getBinding is non-null only after the stub has been inflated into a binding layout; its
        // pending bindings then run within this same pass.
        if (vsGeneric.getBinding() != null) {
            executeBindingsOn(vsGeneric.getBinding());
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements android.view.View.OnClickListener{
        /**
         * The handler that clicks are forwarded to; it is replaced on each rebind through
         * setValue.
         */
        private com.evvito.bazar.utils.BottomNavigationHandler value;
        public OnClickListenerImpl setValue(com.evvito.bazar.utils.BottomNavigationHandler value) {
            this.value = value;
            // Returns null for a null handler, so the caller gets no listener rather than one
            // whose onClick would dereference null.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // Forwards the clicked view to the handler's favourites method.
            this.value.favourites(arg0); 
        }
    }
    /**
     * Same pattern as OnClickListenerImpl, but forwards clicks to the handler's menu method.
     */
    public static class OnClickListenerImpl1 implements android.view.View.OnClickListener{
        private com.evvito.bazar.utils.BottomNavigationHandler value;
        public OnClickListenerImpl1 setValue(com.evvito.bazar.utils.BottomNavigationHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.menu(arg0); 
        }
    }
    /**
     * Same pattern, forwarding to search; it is attached to mboundView1.
     */
    public static class OnClickListenerImpl2 implements android.view.View.OnClickListener{
        private com.evvito.bazar.utils.BottomNavigationHandler value;
        public OnClickListenerImpl2 setValue(com.evvito.bazar.utils.BottomNavigationHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.search(arg0); 
        }
    }
    /**
     * Same pattern, forwarding to adCreation; it is attached to mboundView3.
     */
    public static class OnClickListenerImpl3 implements android.view.View.OnClickListener{
        private com.evvito.bazar.utils.BottomNavigationHandler value;
        public OnClickListenerImpl3 setValue(com.evvito.bazar.utils.BottomNavigationHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.adCreation(arg0); 
        }
    }
    /**
     * Same pattern, forwarding to messages; it is attached to mboundView4.
     */
    public static class OnClickListenerImpl4 implements android.view.View.OnClickListener{
        private com.evvito.bazar.utils.BottomNavigationHandler value;
        public OnClickListenerImpl4 setValue(com.evvito.bazar.utils.BottomNavigationHandler value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.messages(arg0); 
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
