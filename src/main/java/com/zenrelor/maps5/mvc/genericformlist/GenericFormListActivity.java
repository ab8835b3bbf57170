/*
 * Shows a form as a list whose rows can be reordered by dragging. onCreate builds a CachedFormData
 * from the intent's view id, wires the list to a SectionAdapter and a SectionController, and asks
 * the data to load. Once loading finishes, loadData flattens the groups into header, row and
 * footer items, marks the positions that must stay fixed, and hands the items to the adapter.
 * Taps, context-menu choices, drops, buttons and hardware keys go back to the data as numbered
 * actions, and registered listeners push edited values first. selectedGroup and selectedRow carry
 * the long-pressed item to the menu handlers.
 */
package com.zenrelor.maps5.mvc.genericformlist;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Activity;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.mvc.R66GenericFormActivity;
import com.zenrelor.maps5.mvc.UIGenericViewData;
import com.zenrelor.maps5.util.ThemeManager;
import com.zenrelor.maps5.util.UIUtils;
import com.zenrelor.maps5.widgets.draglistview.DragController;
import com.zenrelor.maps5.widgets.draglistview.DragListView;

import java.util.ArrayList;

public class GenericFormListActivity extends R66GenericFormActivity implements CachedFormData.LoadFormDataListener
{
	private DragListView mGenericFormList;
	private RelativeLayout mGenericActivityRootView;
	private LinearLayout mGenericActivityTopContainer;
	private LinearLayout mGenericActivityBottomContainer;
	/**
	 * Stays null when onCreate runs without extras or without the engine, so every handler checks
	 * it before use.
	 */
	private CachedFormData data;
	/**
	 * Read once in onCreate and reused when loadData has to create a new adapter.
	 */
	private boolean nightColors;
	SectionAdapter adapter;
	// Variables for ContextMenu.
	private int selectedGroup;
	/**
	 * Set by the long-click listener and read by the menu handlers. Both stay 0 until the first
	 * long press, and selectedRow is -1 when a header or footer was pressed.
	 */
	private int selectedRow;
	SectionController sectionController;
	/**
	 * Pending edits are flushed before the press is reported, so the data sees current values. The
	 * view id is the button index set in addButton.
	 */
	private View.OnClickListener onButtonClickListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick( View v )
		{
			if( data != null )
			{
				updateEditValues();
				data.notifyButtonPressed( v.getId() );
			}
			
		}
	};
	/**
	 * Emptied at the start of every loadData, after which only the current adapter is registered
	 * again.
	 */
	ArrayList<NotifyValueChangedListener> valueChangedListeners = new ArrayList<NotifyValueChangedListener>();
	
	/**
	 * Lets an editable component write its pending values back before a button press or a pause.
	 * The list adapter is registered as one.
	 */
	public interface NotifyValueChangedListener
	{
		public void notifyValueChangedListener();
	}
	
	/**
	 * The form is built only when an SD card is present and the engine is initialized. In every
	 * other branch only the base onCreate runs and data stays null.
	 */
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		if( R66Application.isSdCardPresent() && R66Application.getInstance().isEngineInitialized() )
		{
			Intent startIntent = getIntent();
			if( startIntent != null )
			{
				Bundle extraData = startIntent.getExtras();
				if( extraData == null )
				{
					super.onCreate(savedInstanceState);
				}
				else
				{
					// Defaults to -1 when the extra is absent.
					long activityId = extraData.getLong("r66.activityId", -1L);
					data = new CachedFormData( extraData.getLong(
							"r66.viewId"), this );
					if( data == null )
					{
						super.onCreate(savedInstanceState);
					}
					else
					{
						if( savedInstanceState == null )
							savedInstanceState = new Bundle();
						// The style ordinal goes into the bundle before super.onCreate, so the
						// base class can read which form style to use.
						savedInstanceState.putInt("r66.activity.type",
								data.getFormStyleType().ordinal());
						super.onCreate( savedInstanceState );
						// Paired with removeActivityFromStack in onDestroy.
						addActivityToStack(activityId, this);
						setTitle( data.getTitle() );
						setContentView(R.layout.generic_form_list_activity);
						// Paired with setActivity(null) in onDestroy, so the data drops its link
						// to this activity.
						data.setActivity( this );

						mGenericFormList = (DragListView) findViewById( R.id.generic_activity_custom_list );
						mGenericActivityRootView = (RelativeLayout) findViewById( R.id.generic_activity_root_view );
						mGenericActivityTopContainer = (LinearLayout) findViewById( R.id.generic_activity_top_bar_container );
						mGenericActivityBottomContainer = (LinearLayout) findViewById( R.id.generic_activity_bottom_container );
                        nightColors = ThemeManager.areNightColorsSet();
                        // Created here so the list has an adapter before the first load completes;
                        // loadData reuses it.
                        adapter = new SectionAdapter(this, data, nightColors, data.getFormStyleType() == UIGenericViewData.TViewStyle.EVSGrouped);
                        sectionController = new SectionController(this, mGenericFormList, adapter);
                        if( mGenericFormList != null )
                        {
                        	mGenericFormList.setDropListener(adapter);
                				mGenericFormList.setFloatViewManager( sectionController );
                				mGenericFormList.setOnTouchListener( sectionController );
                				// In night colors the divider gets a dark color at 1 pixel high.
                				if( nightColors )
                				{
                					mGenericFormList.setDivider( new ColorDrawable( getResources().getColor(
                							R.color.divider_dark ) ) );
                					mGenericFormList.setDividerHeight( 1 );
                				}
                        	// Grouped style insets the list by bigPadding on the left and right
                        	// and tints the root background behind it.
                        	if( data.getFormStyleType() == UIGenericViewData.TViewStyle.EVSGrouped )
                        	{
                        		mGenericFormList.setDrawSelectorOnTop( true );
                        		mGenericFormList.setClipToPadding( true );
                        		mGenericFormList.setPadding( UIUtils
                        				.getSizeInPixelsFromRes( R.dimen.bigPadding ), 0,
                        				UIUtils.getSizeInPixelsFromRes( R.dimen.bigPadding ), 0 );
    							if( mGenericActivityRootView != null )
    							{
    								mGenericActivityRootView.setBackgroundResource(nightColors ? R.color.generic_form_view_root_night 
											: R.color.generic_form_view_root);
    							}
                        	}
                        }
						// Attaches the adapter and listeners on a later turn of the UI handler.
						setGenericListView();
						setTopAndBottomContainers();
						// Results come back through onLoadFormDataFinished, since this activity
						// was passed to CachedFormData as its listener.
						if( data != null )
							data.loadFormData();
					}
				}
			}
			else
				super.onCreate(savedInstanceState);
		}
		else
			super.onCreate(savedInstanceState);
	}
	
	/**
	 * Decides where a drag may start and bounds the floating row. mDivPos holds flat list
	 * positions that cannot move: headers, footers and rows the data marks as immovable. Removal
	 * by drag is turned off.
	 */
	private class SectionController extends DragController
	{
		DragListView mDlv;
		private SectionAdapter mAdapter;
		/**
		 * Flat position of the row being dragged, recorded when its float view is created.
		 */
		private int mPos;
		private ArrayList<Integer> mDivPos = new ArrayList<Integer>();
		private int origHeight = -1;
		Context context;
		
		public SectionController(Context context, DragListView dlv, SectionAdapter adapter)
		{
			super( dlv, 0, 0, 0 );
			setRemoveEnabled( false );
			mDlv = dlv;
			mAdapter = adapter;
			this.context = context;
		}
		
		/**
		 * Returns -1 to refuse a drag, either on a fixed position or when the touch is left of the
		 * handle strip. With width 1080, icon 48, left padding 16 and no extra padding, a touch at
		 * x 1016 or less is refused.
		 */
		@Override
		public int startDragPosition(MotionEvent ev)
		{
			int res = -1;
			if( mDlv != null && ev != null )
			{
				res = super.dragHandleHitPosition( ev );
				if( mDivPos.contains( res ) )
					res = -1;
				else if( ev != null )
				{
					int w = mDlv.getWidth();
					int extraPad = 0;
					if( data != null && data.getFormStyleType() == UIGenericViewData.TViewStyle.EVSGrouped )
						extraPad = UIUtils.getSizeInPixelsFromRes( R.dimen.extraPadding );
					// Dragging only starts from the handle area at the right edge of the row.
					if( (int) ev.getX() <= w - ( UIUtils.getSizeInPixelsFromRes( R.dimen.genericStatusIconSize )
							+ UIUtils.getSizeInPixelsFromRes( R.dimen.listItemLeftPadding ) + extraPad) )
						res = -1;
				}
			}
			return res;
		}
		
		/**
		 * Builds a fresh row view from the adapter with the handle background at level 10000, the
		 * top of the drawable level range.
		 */
		@Override
		public View onCreateFloatView(int position)
		{
			View view = null;
			if( mAdapter != null && mDlv != null )
			{
				mPos = position;
				view = mAdapter.getView( position, null, mDlv );
				view.setBackgroundDrawable( context.getResources().getDrawable( R.drawable.bg_handle_section ) );
				view.getBackground().setLevel( 10000 );
			}
			return view;
		}
		
		/**
		 * Clamps the float view between the nearest fixed positions above and below mPos. Either
		 * bound is skipped when that position is scrolled off screen, because getChildAt then
		 * yields null.
		 */
		@Override
		public void onDragFloatView(View floatView, Point position, Point touch)
		{
			if( mDlv != null )
			{
				int top = mDlv.getFirstVisiblePosition();
				int divHeight = mDlv.getDividerHeight();
				if( origHeight == -1 )
					origHeight = floatView.getHeight();
				
				// Keep the floating view between the nearest fixed positions above and below it.
				int lastAbovePosition = -1;
				int firstBelowPosition = Integer.MAX_VALUE;
				// Relies on mDivPos being in ascending order. The above-bound keeps rising, and
				// the loop stops at the first position past mPos. With [0, 4, 5] and mPos 2, the
				// bounds are 0 and 4.
				for( int divPos : mDivPos )
				{
					if( divPos < mPos && divPos > lastAbovePosition )
						lastAbovePosition = divPos;
					else if( divPos > mPos && divPos < firstBelowPosition )
					{
						firstBelowPosition = divPos;
						break;
					}
				}
				
				View lastAboveView = null;
				View firstBelowView = null;
				if( lastAbovePosition != -1 )
					lastAboveView = mDlv.getChildAt( lastAbovePosition - top );
				if( firstBelowPosition != Integer.MAX_VALUE )
					firstBelowView = mDlv.getChildAt( firstBelowPosition - top );
				
				if( lastAboveView != null )
				{
					// The float view's top may not go above the fixed item's bottom plus one
					// divider.
					int limit = lastAboveView.getBottom() + divHeight;
					if( position.y < limit )
						position.y = limit;
				}
				if( firstBelowView != null )
				{
					// The float view's bottom may not pass the fixed item's top minus one divider.
					int limit = firstBelowView.getTop() - divHeight - floatView.getHeight();
					if( position.y > limit )
						position.y = limit;
				}

			}
		}
		
		@Override
		public void onDestroyFloatView(View floatView)
		{
			
		}
		
		/**
		 * Callers add positions in ascending order, which the early break in onDragFloatView
		 * depends on.
		 */
		public void addSectionPosition(int section)
		{
			mDivPos.add( section );
		}
		
		public void clearSections()
		{
			mDivPos.clear();
		}
	}

	/**
	 * Flushes edits so values typed on the screen reach the data before the activity leaves the
	 * foreground.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		updateEditValues();
	}
	
	/**
	 * Whether the data is told the view closed depends on the base class's notifyCloseView. The
	 * data is detached either way.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if( data != null )
		{
			if (notifyCloseView())
				data.notifyCloseView();
			data.setActivity(null);
		}
		
		if( adapter != null )
			adapter.removeData();
		removeActivityFromStack(this);
	}
	
	/**
	 * Back, menu and search are offered to the data as THardwareButton ordinals. Keys the data
	 * does not handle fall through to the base class.
	 */
	@Override
	public boolean onKeyUp( int keyCode, KeyEvent event )
	{
		boolean handled = false;
		
		switch( keyCode )
		{
		case KeyEvent.KEYCODE_BACK:
			handled = onHardwareButtonPressed( R66Activity.THardwareButton.EHBBack
					.ordinal() );
			break;
			
		case KeyEvent.KEYCODE_MENU:
			handled = onHardwareButtonPressed( R66Activity.THardwareButton.EHBMenu
					.ordinal() );
			break;
			
		case KeyEvent.KEYCODE_SEARCH:
			handled = onHardwareButtonPressed( R66Activity.THardwareButton.EHBSearch
					.ordinal() );
			break;
			
		default:
			break;
		}
		
		if( !handled )
			return super.onKeyUp( keyCode, event );
		else
			return true;
	}
	
	/**
	 * Reports unhandled when there is no form data.
	 */
	private boolean onHardwareButtonPressed( int buttonID )
	{
		if( data == null )
			return false;
		
		return data.onHardwareButtonPressed( buttonID );
	}
	
	@Override
	public void onLoadFormDataFinished()
	{
		loadData();
		
	}
	
	@Override
	public void refreshAdapterData()
	{
		if( adapter != null )
			adapter.notifyDataSetChanged();
			
	}
	
	@Override
	public void didUpdateValue( int group, int row )
	{
	}
	
	/**
	 * A change to all values reloads the whole form, which ends in loadData again.
	 */
	@Override
	public void didUpdateAllValues()
	{
		if( data != null )
			data.loadFormData();
	}
	
	/**
	 * Merges pending updates into the cache, then rebuilds the flat list. For example, group 0
	 * with header "A" and 3 rows gives header 0, Top 1, Middle 2, Bottom 3. Group 1 with one row
	 * and a footer gives EIPTMB 4 and footer 5. Positions 0 and 5, plus any immovable rows, become
	 * fixed.
	 */
	public void loadData()
	{
		if( data != null )
		{
			data.updateCachedFormData( data.getUpdatedData() );
			data.clearUpdatedData();
			// Drops every listener, including the old adapter's, before the adapter is registered
			// again below.
			valueChangedListeners.clear();
			ArrayList<GenericFormListItem> loadedData = new ArrayList<GenericFormListItem>();
			
			if( sectionController != null )
				sectionController.clearSections();
			
            for( int currentGroup = 0; currentGroup < data.getGroupsCount(); currentGroup++ )
    		{
                    // Headers and footers are added only for non-empty text, and they carry row
                    // -1.
                    if( data.getGroupHeader( currentGroup ) != null
                            && !data.getGroupHeader( currentGroup ).isEmpty() )
                    {
                            GenericFormListItem headerItem = new GenericFormListItem(
                                            GenericFormListItem.FormListItemType.EITHeader,
                                            GenericFormListItem.FormListItemPosition.EIPUnknown,
                                            currentGroup, -1 );

                            loadedData.add( headerItem );
                            if( sectionController != null )
                                    sectionController.addSectionPosition( loadedData.size() - 1 );
                    }
                    int rowsCount = data.getRowsCount( currentGroup );
                    for( int currentRow = 0; currentRow < rowsCount; currentRow++ )
                    {
                            // Drives the drawn shape of the row: a lone row is EIPTMB, otherwise
                            // first, last or middle.
                            GenericFormListItem.FormListItemPosition position = null;
                            if( rowsCount == 1 )
                                    position = GenericFormListItem.FormListItemPosition.EIPTMB;
                            else if( currentRow == 0 )
                                    position = GenericFormListItem.FormListItemPosition.EIPTop;
                            else if( currentRow == rowsCount - 1 )
                                    position = GenericFormListItem.FormListItemPosition.EIPBottom;
                            else
                                    position = GenericFormListItem.FormListItemPosition.EIPMiddle;

                            GenericFormListItem item = new GenericFormListItem(
                                            GenericFormListItem.FormListItemType.EITRow, position,
                                            currentGroup, currentRow );

                            loadedData.add( item );
                            // Rows the data forbids moving become fixed positions, which also
                            // bound drags of their neighbours.
                            if( !data.canMoveRow( currentGroup, currentRow ) )
                                    sectionController.addSectionPosition( loadedData.size() - 1 );

                    }
                    GenericFormListItem footerItem;
                    if( data.getGroupFooter( currentGroup ) != null
                                    && !data.getGroupFooter( currentGroup ).isEmpty() )
                    {
                            footerItem = new GenericFormListItem(
                                            GenericFormListItem.FormListItemType.EITFooter,
                                            GenericFormListItem.FormListItemPosition.EIPUnknown,
                                            currentGroup, -1 );

                            loadedData.add( footerItem );
                            if( sectionController != null )
                                    sectionController.addSectionPosition( loadedData.size() - 1 );
                    }
            }
			// An existing adapter is emptied and unregistered, then registered once more below, so
			// it is never listed twice.
			if( adapter != null )
			{
				adapter.removeData();
				removeValueChangedListener( adapter );
				
			}
			else
				adapter = new SectionAdapter( this, data, nightColors,
						data.getFormStyleType() == UIGenericViewData.TViewStyle.EVSGrouped );
			addValueChangedListener( adapter );
			adapter.addNewData( loadedData );
			mGenericFormList.setAdapter( adapter );
			adapter.notifyDataSetChanged();
			loadedData.clear();
			
		}
	}
	
	/**
	 * Registers the list for context menus and sets the click and long-click handlers.
	 */
	private void setGenericListView()
	{
		R66Application.getInstance().getUIHandler().post( new Runnable()
		{
			@Override
			public void run()
			{
				mGenericFormList.setAdapter( adapter );
				registerForContextMenu( mGenericFormList );
				// A tap only acts on rows that offer an insert action. It reports IAInsert with
				// the same group and row as both source and target.
				mGenericFormList.setOnItemClickListener( new AdapterView.OnItemClickListener()
				{
					
					@Override
					public void onItemClick( AdapterView<?> parent, View view, int position,
							long id )
					{
						if( adapter != null )
						{
							if( adapter.getItem( position ) != null )
							{
								int group = adapter.getItem( position ).getGroup();
								int row = adapter.getItem( position ).getRow();
								if( data.rowHasInsertAction( group, row ) )
								{
									data.didChooseAction( group, row, group, row,
											UIGenericViewData.TItemActions.IAInsert.ordinal() );
								}
							}
						}
					}
				} );
				// Returning false when the item has actions leaves the long press unconsumed, so
				// the registered context menu opens. True consumes it and shows no menu.
				mGenericFormList.setOnItemLongClickListener( new AdapterView.OnItemLongClickListener()
				{
					@Override
					public boolean onItemLongClick( AdapterView<?> adapterView, View view,
							int position, long id )
					{
						boolean res = true;
						if( adapter != null )
						{
							Object objItem = adapter.getItem( position );
							if( objItem != null && objItem instanceof GenericFormListItem )
							{
								GenericFormListItem item = (GenericFormListItem) objItem;
								selectedGroup = item.getGroup();
								selectedRow = item.getRow();
								if( data != null )
								{
									if( data.getItemActionsCount( selectedGroup, selectedRow ) > 0 )
										res = false;
								}
							}
						}
						return res;
					}
				} );
			}
		});
	}
	
	/**
	 * Adds one entry per action of the long-pressed item, skipping move and insert, which drag and
	 * tap handle. The entry id is the action ordinal, and from SDK 19 the label is resized text.
	 */
	@Override
	public void onCreateContextMenu( ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo )
	{
		super.onCreateContextMenu( menu, v, menuInfo );
		if( data != null )
		{
			
			for( int i = 0; i < data.getItemActionsCount( selectedGroup, selectedRow ); i++ )
			{
				UIGenericViewData.TItemActions action = data.getItemAction( selectedGroup, selectedRow, i );
				if( action == UIGenericViewData.TItemActions.IAMove || action == UIGenericViewData.TItemActions.IAInsert )
					continue;
				if( Build.VERSION.SDK_INT < 19 )
					menu.add( 0, action.ordinal(), 0,
							data.getItemActionLabel( selectedGroup, selectedRow, i ) );
				else
					menu.add(
							0,
							action.ordinal(),
							0,
							UIUtils.getLargeResizedText(
							data.getItemActionLabel( selectedGroup, selectedRow, i ) ) );
			}
		}
	}
	
	/**
	 * Before SDK 19 any item chosen while data exists is sent as an action. From 19 on, only items
	 * whose title is a SpannableStringBuilder are.
	 */
	@Override
	public boolean onContextItemSelected( MenuItem item )
	{
		if( Build.VERSION.SDK_INT < 19 )
		{
			if( data != null )
			{
				data.didChooseAction( selectedGroup, selectedRow, selectedGroup, selectedRow,
						item.getItemId() );
				return true;
			}
		}
		else
		{
			if( data != null && item.getTitle() instanceof SpannableStringBuilder )
			{
				data.didChooseAction( selectedGroup, selectedRow, selectedGroup, selectedRow,
						item.getItemId() );
				return true;
			}
		}
		
		boolean handled = true;
		int itemId = item.getItemId();
		switch( itemId )
		{
		// Offers home to the data as a back press and closes the activity if the data does not
		// handle it.
		case android.R.id.home:
			boolean res = onHardwareButtonPressed( R66Activity.THardwareButton.EHBBack.ordinal() );
			if( res == false )
				finish();
			break;
		
		default:
			handled = super.onContextItemSelected( item );
			break;
		}
		return handled;
	}
	
	/**
	 * Uses the same title test and the last long-pressed item for options-menu choices.
	 */
	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		if( data != null && item.getTitle() instanceof SpannableStringBuilder )
		{
			data.didChooseAction( selectedGroup, selectedRow, selectedGroup, selectedRow,
					item.getItemId() );
			return true;
		}
		
		boolean handled = true;
		int itemId = item.getItemId();
		switch( itemId )
		{
		case android.R.id.home:
			boolean res = onHardwareButtonPressed( R66Activity.THardwareButton.EHBBack.ordinal() );
			if( res == false )
				finish();
			break;
			
		default:
			handled = super.onOptionsItemSelected( item );
			break;
		}
		return handled;
	}
	
	/**
	 * Adds drop handling on top of the list adapter, turning a drag result into a move action.
	 */
	private class SectionAdapter extends GenericFormListAdapter implements DragListView.DropListener
	{
		public SectionAdapter(Context context, CachedFormData data, boolean nightColors,
				boolean dataIsGrouped)
		{
			super(context, data, nightColors, dataIsGrouped);
		}
		
		/**
		 * Converts flat positions to row indices using the dragged item's offset within the list.
		 * From 3 with row 2 gives offset 1, so a drop at 1 is row 0. Source and destination both
		 * use the source item's group.
		 */
		@Override
		public void drop(int from, int to)
		{
			if( from == to )
				return;
			GenericFormListItem item = mItems.get(from);
			int group = item.getGroup();
			int sourceRow = item.getRow();
			int offset = from - sourceRow;
			int destinationRow = to - offset;
			moveItem(from, to, sourceRow, destinationRow);
			notifyDataSetChanged();
			if( data != null )
				data.didChooseAction(group, sourceRow, group, destinationRow,
						UIGenericViewData.TItemActions.IAMove.ordinal());
			
		}
	}
	
	/**
	 * Hides the top container and pins the bottom one to the parent's bottom. The list is placed
	 * above it. A single button goes to the action bar through the base class. Several buttons are
	 * added at the bottom with their index as id.
	 */
	private void setTopAndBottomContainers()
	{
		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
		relativeParams.addRule( RelativeLayout.ALIGN_PARENT_TOP );
		relativeParams.addRule( RelativeLayout.ABOVE, R.id.generic_activity_bottom_container );
		if( mGenericActivityTopContainer != null )
		{
			mGenericActivityTopContainer.setVisibility( View.GONE );
		}
		if( mGenericActivityBottomContainer != null )
		{
			mGenericActivityBottomContainer.setVisibility( View.VISIBLE );
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
			params.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );
			mGenericActivityBottomContainer.setLayoutParams( params );
		}
		
		int count = data.getButtonsCount();
		if( count > 0 )
		{
			if( count == 1 )
				addButtonsToActionBar( data, onButtonClickListener );
			else
				for( int i = 0; i < count; i++ )
				{
					addButton( i, data.getButtonLabel( i ) );
				}
		}
		
		if( mGenericFormList != null )
			mGenericFormList.setLayoutParams( relativeParams );
	}
	
	/**
	 * Zero width with weight 1 makes the buttons share the bottom bar's width equally.
	 */
	private void addButton( int id, String label )
	{
		Button button = new Button( this );
		button.setText( label );
		button.setId( id );
		button.setOnClickListener( onButtonClickListener );
		button.setLayoutParams( new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.WRAP_CONTENT, 1 ) );
		if( mGenericActivityBottomContainer != null )
		{
			mGenericActivityBottomContainer.addView( button );
		}
	}
	
	/**
	 * Asks every registered listener, skipping null entries, to write its pending edits back.
	 */
	private void updateEditValues()
	{
		if( valueChangedListeners != null )
		{
			for( NotifyValueChangedListener listener : valueChangedListeners )
				if( listener != null )
					listener.notifyValueChangedListener();
		}
	}
	
	public void addValueChangedListener( NotifyValueChangedListener editable )
	{
		if( valueChangedListeners != null )
			valueChangedListeners.add( editable );
	}
	
	public void removeValueChangedListener( NotifyValueChangedListener editable )
	{
		if( valueChangedListeners != null )
			valueChangedListeners.remove( editable );
	}
}
