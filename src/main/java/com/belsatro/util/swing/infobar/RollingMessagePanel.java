package com.belsatro.util.swing.infobar;

import com.belsatro.util.swing.Hyperlink;
import com.belsatro.util.swing.IconManager;
import com.belsatro.util.swing.SwingWorkerAdapter;
import com.belsatro.util.swing.messaging.dialog.DefaultTextResources;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListSelectionModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A widget used for displaying messages.
 * <p>
 * In addition to displaying a message, this panel keeps a message history list
 * from which a user may select a historic message to be displayed.
 * </p>
 * This widget comes in two modes:
 * <ol>
 * <li>for displaying in the status bar as top-level feedback for long running
 * operations and the like.</li>
 * <li>for displaying in an flyout, usually just below the status bar.</li>
 * </ol>
 */
@SuppressWarnings({ "serial", "synthetic-access" })
public class RollingMessagePanel extends JPanel implements MessageWidget {

	private static final long serialVersionUID = 1L;

	public enum OrderBy {
		TIME, PRIORITY
	};

	/**
	 * Creates a new {@link RollingMessagePanel} in flyout mode.
	 * <p>
	 * In flyout mode the panel uses the tooltip background colors.
	 * 
	 * @return the fully constructed panel.
	 */
	public static RollingMessagePanel createForFlyout() {
		RollingMessagePanel panel = new RollingMessagePanel();
		panel.setBackground(UIManager.getColor("ToolTip.background"));
		panel.setBorder(new EmptyBorder(3, 3, 3, 3));
		// Set after construction; it only affects how the first message of an empty panel is
		// shown.
		panel.flyoutMode = true;
		return panel;
	}

	/**
	 * Creates a new {@link RollingMessagePanel} to be used in a status bar.
	 * <p>
	 * In this mode the panel displays its message history in a popup-menu and
	 * clicking on a message in the history list opens a non-modal dialog
	 * displaying the message details.
	 * 
	 * @return the fully constructed panel.
	 */
	public static RollingMessagePanel createForStatusBar() {
		return new RollingMessagePanel();
	}

	// An inner class so it can create HistoryCellRenderer, which reads the enclosing panel's
	// insets.
	private @SuppressWarnings("unused")
	class MessageGroup extends AbstractListModel implements Message {

		private static final long serialVersionUID = 1L;

		private final List<Message> group = new ArrayList<Message>();

		private boolean hasDetails;

		public MessageGroup(Message message) {
			group.add(message);
			hasDetails = message.hasDetails();
		}

		/**
		 * A group with more than one member always has its member list to show, so it always
		 * reports details.
		 */
		public void add(Message message) {
			group.add(message);
			fireIntervalAdded(this, group.size() - 1, group.size() - 1);
			hasDetails = true;
		}

		public JComponent createDetailsView() {
			JPanel panel = new JPanel(new BorderLayout(0, UIManager.getFont("Label.font").getSize()));
			panel.setOpaque(false);

			final JPanel detailsHolder = new JPanel(new BorderLayout());
			detailsHolder.setOpaque(false);

			final JList list = new JList(this);
			list.setCellRenderer(new HistoryCellRenderer(true));
			list.addListSelectionListener(new ListSelectionListener() {

				public void valueChanged(ListSelectionEvent e) {
					if (e.getValueIsAdjusting()) {
						return;
					}

					Message selection = (Message) list.getSelectedValue();
					detailsHolder.removeAll();

					if (null != selection) {
						JComponent detailsView = selection.createDetailsView();
						if (null != detailsView) {
							detailsHolder.add(detailsView, BorderLayout.CENTER);
						}
						detailsHolder.revalidate();
					}
				}
			});
			// Selecting after the listener is attached shows the first member's details at once.
			list.setSelectedIndex(0);

			panel.add(new JScrollPane(list) {
				// Sized to the whole list plus insets, so every member stays visible without
				// scrolling.
				public Dimension getPreferredSize() {
					Dimension p = getViewport().getView().getPreferredSize();
					final Insets i = getInsets();
					p.width += i.left + i.right;
					p.height += i.top + i.bottom;
					return p;
				}
			}, BorderLayout.NORTH);
			panel.add(detailsHolder, BorderLayout.CENTER);
			return panel;
		}

		public Icon getIcon() {
			return first().getIcon();
		}

		private Message first() {
			return group.get(0);
		}

		/**
		 * Text, icon, priority, type and ID come from the first member; the text gets a count,
		 * e.g. "Saved (3x)".
		 */
		public String getMessage() {
			String message = first().getMessage();
			if (group.size() > 1) {
				message += " (" + group.size() + "x)";
			}
			return message;
		}

		public int getPriority() {
			return first().getPriority();
		}

		public String getType() {
			return first().getType();
		}

		public boolean hasDetails() {
			return hasDetails;
		}

		public String getID() {
			return first().getID();
		}

		public Object getElementAt(int index) {
			return group.get(index);
		}

		public int getSize() {
			return group.size();
		}
	}

	private static class HistoryListModel extends AbstractListModel {
		private static final long serialVersionUID = 1L;

		private final List<Message> history;

		HistoryListModel(List<Message> history) {
			this.history = history;
		}

		/**
		 * Entry 0 is the message shown in the panel itself, so the popup list starts at history
		 * entry 1.
		 */
		public Object getElementAt(int index) {
			// skip the first entry (the last message)
			return history.get(index + 1);
		}

		public int getSize() {
			// skip the first entry (the last message)
			return history.size() - 1;
		}

		public int size() {
			return history.size();
		}

		@Override
		public void fireIntervalAdded(Object source, int index0, int index1) {
			super.fireIntervalAdded(source, index0, index1);
		}

		@Override
		public void fireIntervalRemoved(Object source, int index0, int index1) {
			super.fireIntervalRemoved(source, index0, index1);
		}

		@Override
		public void fireContentsChanged(Object source, int index0, int index1) {
			super.fireContentsChanged(source, index0, index1);
		}
	}

	/**
	 * The list of message displayed as history.
	 */
	private final List<Message> history = new ArrayList<Message>();

	/**
	 * The model backing the currently opened history list popup.
	 */
	private final HistoryListModel historyModel = new HistoryListModel(history);

	/**
	 * The history popup which was opened most recently and which might still be
	 * opened or already closed.
	 */
	private HistoryPopup historyPopup;

	/**
	 * The message details popup which was opened most recently and which might
	 * still be opened or already closed.
	 */
	private DetailsPopup detailsPopup;

	/**
	 * A button to clear the history.
	 */
	private final JButton clearButton;

	/**
	 * A button to open the history list.
	 */
	private final Hyperlink chevronButton;

	/**
	 * The icon to use when the history list is opened.
	 */
	private final Icon chevronUp;

	/**
	 * The icon to use when the history list is closed.
	 */
	private final Icon chevronDown;

	/**
	 * The panel which actually displays the current message.
	 */
	private final MessageTextPanel messagePanel;

	/**
	 * Set to <code>true</code> if this is created using <code>createForFlyout</code>.
	 */
	private boolean flyoutMode = false;

	// Grouping by ID is always on; doShowMessage relies on this constant.
	private final boolean groupByID = true;

	/**
	 * The number of elements to keep in the history queue.
	 */
	private int historyDepth;
	// Order is fixed to priority, so the insertion scan below always runs.
	private final OrderBy orderBy = OrderBy.PRIORITY;

	public RollingMessagePanel() {
		// Default history depth is 10 entries, including the displayed one.
		this(10);
	}

	public RollingMessagePanel(int historyDepth) {
		super(new BorderLayout());
		setHistoryDepth(historyDepth);
		messagePanel = new MessageTextPanel();
		add(messagePanel, BorderLayout.CENTER);
		Box buttons = new Box(BoxLayout.LINE_AXIS);

		final IconManager iconManager = IconManager.getInstance(getClass(), "fancy-messages");
		chevronUp = iconManager.getIcon("up", 2);
		chevronDown = iconManager.getIcon("down", 2);

		chevronButton = new Hyperlink(DefaultTextResources.getString("fancy-message-panel.more"), chevronDown);
		chevronButton.setLinkEnabled(true);
		chevronButton.setToolTipText(DefaultTextResources.getString("fancy-message-panel.more.tip"));
		chevronButton.setHorizontalTextPosition(SwingConstants.LEFT);
		chevronButton.setContentAreaFilled(false);
		chevronButton.setBorder(new EmptyBorder(0, 5, 0, 0));
		chevronButton.setVisible(false);
		chevronButton.setFocusPainted(false);
		class ChevronListener implements ActionListener, PopupMenuListener {
			long lastClose = 0;

			public void actionPerformed(ActionEvent e) {
				if (null != historyPopup && historyPopup.isShowing()) {
					// A 200 ms guard after a close keeps the click that dismissed the popup from
					// reopening it straight away.
					historyPopup.setVisible(false);
				} else if (lastClose < System.currentTimeMillis() - 200) {
					// pop up the history popup
					historyPopup = new HistoryPopup(historyModel);
					// The popup is as wide as this panel and opens directly below it.
					historyPopup.setPopupSize(getWidth(), historyPopup.getPreferredSize().height);
					historyPopup.addPopupMenuListener(this);
					historyPopup.show(RollingMessagePanel.this, 0, getHeight());
				}
			}

			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				chevronButton.setIcon(chevronUp);
			}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
				chevronButton.setIcon(chevronDown);
				lastClose = System.currentTimeMillis();
			}

			public void popupMenuCanceled(PopupMenuEvent e) {
			}
		}

		ChevronListener chevronListener = new ChevronListener();
		chevronButton.addActionListener(chevronListener);

		buttons.add(chevronButton);

		clearButton = new JButton(iconManager.getIcon("clear", 2));
		clearButton.setToolTipText(DefaultTextResources.getString("fancy-message-panel.clear.tip"));
		clearButton.setContentAreaFilled(false);
		clearButton.setBorder(new EmptyBorder(0, 10, 0, 5));
		clearButton.setVisible(false);
		clearButton.setFocusPainted(false);
		clearButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				clearHistory();
			}
		});

		buttons.add(clearButton);
		add(buttons, BorderLayout.EAST);
		// Disabled until the first message arrives; doShowMessage reads this state.
		setEnabled(false);
	}

	/**
	 * Sets the desired history depth: the size of the message history.
	 */
	public void setHistoryDepth(int historyDepth) {
		this.historyDepth = historyDepth;
	}

	/**
	 * @return the desired history depth: the size of the message history.
	 */
	public int getHistoryDepth() {
		return historyDepth;
	}

	/**
	 * Clears the message history list and the message currently displayed.
	 */
	public void clearHistory() {
		new SwingWorkerAdapter() {
			protected void performWork() {
				RollingMessagePanel.this.setEnabled(false);
				int size = history.size();
				history.clear();
				if (size > 1) {
					historyModel.fireIntervalRemoved(this, 0, size - 2);
				}
				messagePanel.clear();
				chevronButton.setVisible(false);
				clearButton.setVisible(false);
			}
		}.run();
	}

	/**
	 * Implementation of {@link MessageConsumer#handleMessage(Message)}.
	 * <p>
	 * Do not call, unless you know what you are doing!
	 * 
	 */
	public void handleMessage(final Message message) {
		if (message != null) {
			new SwingWorkerAdapter() {
				protected void performWork() {
					doShowMessage(message);
				}
			}.run();
		}
	}

	protected void doShowMessage(Message message) {
		int index = 0;
		final String id = message.getID();
		if (id != null && id.length() > 0) {
			// A message whose ID matches an entry is merged into that entry, wrapping a plain
			// message in a MessageGroup on first repeat. Merging keeps the entry's position and
			// returns early, so no reordering, trimming or animation happens.
			if (groupByID) {
				for (int i = 0; i < history.size(); i++) {
					Message historyMessage = history.get(i);
					if (id.equals(historyMessage.getID())) {
						if (historyMessage instanceof MessageGroup) {
							((MessageGroup) historyMessage).add(message);
						} else {
							MessageGroup group = new MessageGroup(historyMessage);
							group.add(message);
							history.set(i, group);
						}
						// Entry 0 is on screen, so it is refreshed directly to show the new count.
						if (i == 0) {
							messagePanel.setCurrentMessage(history.get(i));
						}
						// The list model starts at history entry 1.
						if (i > 0) {
							historyModel.fireContentsChanged(this, i - 1, i - 1);
						}
						return;
					}
				}
			}
		}

		if (orderBy == OrderBy.PRIORITY) {
			// determine the insertion index to insert the message at
			for (int i = history.size(); i > 0; i--) {
				if (history.get(i - 1).getPriority() > message.getPriority()) {
					index = i;
					break;
				}
			}
		}

		history.add(index, message);
		// A message shown at entry 0 pushes the former entry 0 into the list at its index 0.
		if (history.size() > 1) {
			historyModel.fireIntervalAdded(this, Math.max(index - 1, 0), Math.max(index - 1, 0));
		}

		// Trims from the end, where the lowest priority and, within a priority, the oldest entries
		// sit.
		while (history.size() > historyDepth) {
			history.remove(history.size() - 1);
			historyModel.fireIntervalRemoved(this, history.size() - 1, history.size() - 1);
		}

		if (index == 0) {
			// This check must come before setEnabled(true) below. While disabled (nothing shown
			// yet or just cleared), the flyout shows the message at once; otherwise it slides in.
			if (!isEnabled() && flyoutMode) {
				messagePanel.setCurrentMessage(message);
			} else {
				messagePanel.enqueueMessage(message);
			}
		}

		// size() counts the displayed message too: clear shows for any message, the chevron only
		// when at least one older entry exists for the popup.
		clearButton.setVisible(historyModel.size() > 0);
		chevronButton.setVisible(historyModel.size() > 1);
		setEnabled(true);
	}

	/**
	 * Returns the current size of the history list.
	 */
	public int getHistorySize() {
		return historyModel.getSize();
	}

	/**
	 * Opens the a window that shows the details of a given message.
	 * 
	 * @param message
	 *            the message to show details for.
	 * @param x
	 *            the horizontal location at which to position the details popup
	 *            (relative to the location of the message panel)
	 * @param y
	 *            the vertical location at which to position the details popup
	 *            (relative to the location of the message panel)
	 */
	@SuppressWarnings("deprecation")
	protected void showMessageDetails(Message message, int x, int y) {
		// Messages without details, or whose details view is null, open nothing.
		if (null == message || !message.hasDetails()) {
			return;
		}

		JComponent detailsView = message.createDetailsView();
		if (null == detailsView) {
			return;
		}

		// Acts as a toggle: a second request while the dialog is showing closes it.
		if (null != detailsPopup && detailsPopup.isShowing()) {
			detailsPopup.setVisible(false);
		} else {
			Window window = SwingUtilities.getWindowAncestor(this);
			Point location = getLocationOnScreen();

			// The dialog has an owner only when the window is a JFrame; otherwise it has none.
			detailsPopup = new DetailsPopup(window instanceof JFrame ? (JFrame) window : null, detailsView);
			detailsPopup.pack();
			// Packed size is capped at 800 x 600 pixels; x and y are offsets from the panel's
			// screen position.
			detailsPopup.setSize(Math.min(detailsPopup.getWidth(), 800), Math.min(detailsPopup.getHeight(), 600));
			detailsPopup.setLocation(location.x + x, location.y + y);
			detailsPopup.setVisible(true);
		}
	}

	class MessageTextPanel extends Hyperlink {
		private static final long serialVersionUID = 1L;

		private final List<Message> messageQueue = new LinkedList<Message>();

		private Timer animationTimer;

		private int animationOffset = 0;

		private Message currentMessage;

		private Message nextMessage;

		private final Hyperlink nextMessageLink = new Hyperlink("");

		public MessageTextPanel() {
			setHorizontalAlignment(SwingConstants.LEADING);
			setHorizontalTextPosition(SwingConstants.TRAILING);
			nextMessageLink.setHorizontalAlignment(SwingConstants.LEADING);
			nextMessageLink.setHorizontalTextPosition(SwingConstants.TRAILING);
			setFocusPainted(false);
			addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Rectangle rect = MessageTextPanel.this.getBounds();
					showMessageDetails(currentMessage, rect.x, rect.y);
				}
			});
		}

		@Override
		public void setBounds(int x, int y, int width, int height) {
			super.setBounds(x, y, width, height);
			// nextMessageLink is never added to a container and is only painted by hand, so it has
			// to be sized here to match.
			nextMessageLink.setSize(width, height);
		}

		@Override
		protected void paintComponent(java.awt.Graphics g) {
			final int height = getHeight();
			// During a transition the current text is drawn shifted down by animationOffset and
			// the next message directly above it, so the new message slides in from the top.
			if (animationOffset != 0) {
				Graphics g2 = g.create(0, animationOffset, getWidth(), height);
				super.paintComponent(g2);
				g2.dispose();

				g2 = g.create(0, animationOffset - height, getWidth(), height);
				nextMessageLink.paint(g2);
				g2.dispose();
			} else {
				super.paintComponent(g);
			}
		}

		public void enqueueMessage(Message message) {
			messageQueue.add(message);

			if (null == animationTimer) {
				animationTimer = new Timer(20, new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						int height = getHeight();
						if (animationOffset < height) {
							// Easing: the step is smallest near both ends and largest mid-way.
							// Example: height 20 gives divisor 5; offset 0 moves by 1, offset 10
							// moves by 10 / 5 + 1 = 3.
							int steps = Math.min(animationOffset, Math.max(0, height - animationOffset));
							int delta = steps / Math.max(height / 4, 1) + 1;
							// Past half-way with more messages waiting, fast mode moves by a fixed
							// maxStep until a transition passes half-way with the queue empty.
							if (fastMode) {
								if (animationOffset > height / 2 && messageQueue.size() == 0) {
									fastMode = false;
								} else {
									delta = maxStep;
								}
							} else {
								if (animationOffset > height / 2 && messageQueue.size() > 0) {
									fastMode = true;
									delta = maxStep;
								}
							}
							assert delta >= 0;
							animationOffset += delta;
							if (animationOffset > height) {
								animationOffset = height;
							}
						} else {
							animationOffset = 0;
							applyMessage(nextMessage, MessageTextPanel.this);
							currentMessage = nextMessage;
							startNextTransition();
						}
						repaint();
					}
				});
			}
			// Starting the timer also loads the first queued message into nextMessageLink; while
			// running, further messages just wait in the queue.
			if (!animationTimer.isRunning()) {
				animationTimer.start();
				startNextTransition();
			}
		}

		public void setCurrentMessage(Message message) {
			this.currentMessage = message;
			applyMessage(message, this);
			// Messages still waiting to roll in are older than the one shown now.
			messageQueue.clear();
			if (null != animationTimer) {
				animationTimer.stop();
			}
			animationOffset = 0;
		}

		private void applyMessage(Message message, Hyperlink link) {
			link.setText(message.getMessage());
			link.setLinkEnabled(message.hasDetails());
			link.setIcon(message.getIcon());
		}

		public void clear() {
			messageQueue.clear();
			if (null != animationTimer) {
				animationTimer.stop();
			}
			setText("");
			setIcon(null);
			animationOffset = 0;
		}

		private void startNextTransition() {
			if (messageQueue.size() > 0) {
				final Message message = messageQueue.remove(0);
				applyMessage(message, nextMessageLink);
				nextMessage = message;
			} else {
				animationTimer.stop();
			}
		}

		private final int accelleration = 4;
		private final int maxStep = 3;
		private boolean fastMode = false;
	}

	class HistoryPopup extends JPopupMenu {
		private static final long serialVersionUID = 1L;
		private final JList list;
		private final JScrollPane sp;
		private final HistoryCellRenderer cellRenderer;

		@SuppressWarnings("synthetic-access")
		public HistoryPopup(HistoryListModel historyModel) {
			setLayout(new BorderLayout());
			sp = new JScrollPane();
			sp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			sp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
			sp.setBorder(null);
			list = new JList(historyModel);
			// These overrides ignore all selection, so rows are never highlighted; a click only
			// opens details.
			list.setSelectionModel(new DefaultListSelectionModel() {
				private static final long serialVersionUID = 1L;

				@Override
				public void setLeadSelectionIndex(int leadIndex) {
				}

				@Override
				public void setSelectionInterval(int index0, int index1) {
				}

				@Override
				public void addSelectionInterval(int index0, int index1) {
				}
			});
			sp.setViewportView(list);
			add(sp, BorderLayout.CENTER);
			list.setBackground(UIManager.getColor("ToolTip.background"));

			cellRenderer = new HistoryCellRenderer(false);
			list.setCellRenderer(cellRenderer);

			list.addMouseMotionListener(new MouseMotionAdapter() {
				@Override
				public void mouseMoved(MouseEvent e) {
					cellRenderer.setMouseOverIndex(list, list.locationToIndex(e.getPoint()));
				}
			});

			list.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					int index = list.locationToIndex(e.getPoint());
					Message message = (Message) list.getModel().getElementAt(index);
					if (null != message && message.hasDetails()) {
						// show the message details popup
						Rectangle cellRect = list.getCellBounds(index, index);
						showMessageDetails(message, cellRect.x, cellRect.y);
						e.consume();
					}
				}
			});
		}

		@Override
		public void setPopupSize(int width, int height) {
			// At least as wide as the content; getInsets().left is added because setLocation
			// shifts the popup left by that amount.
			super.setPopupSize(Math.max(width + getInsets().left, super.getPreferredSize().width), height);
		}

		@Override
		public Dimension getPreferredSize() {
			Insets insets = getInsets();
			return new Dimension(super.getPreferredSize().width, list.getPreferredSize().height + insets.top
					+ insets.bottom);
		}

		@Override
		public void setLocation(int x, int y) {
			// Shifting left by the border inset lines the popup text up with the panel text.
			super.setLocation(x - getInsets().left, y);
		}

		@Override
		public void setInvoker(Component component) {
			// JPopupMenu.setInvoker reinstalls the UI, which replaces the border, so the tooltip
			// border is set afterwards.
			super.setInvoker(component);
			setBorder(UIManager.getBorder("ToolTip.border"));
		}
	}

	static class DetailsPopup extends JDialog {
		private final int spacing;

		private static final long serialVersionUID = 1L;

		@SuppressWarnings("serial")
		public DetailsPopup(JFrame parent, JComponent detailsComponent) {
			super(parent, DefaultTextResources.getString("fancy-message-panel.details-title"));
			Box buttons = new Box(BoxLayout.LINE_AXIS);
			buttons.add(Box.createHorizontalGlue());
			JButton ok = new JButton(new AbstractAction("OK") {
				public void actionPerformed(ActionEvent e) {
					setVisible(false);
				}
			});
			buttons.add(ok);
			// Spacing follows the button font size, e.g. 12 for a 12-point font, for border and
			// gaps alike.
			spacing = ok.getFont().getSize();

			JPanel panel = new JPanel();
			panel.setBorder(new EmptyBorder(spacing, spacing, spacing, spacing));
			panel.setLayout(new BorderLayout(spacing, spacing));
			panel.add(detailsComponent, BorderLayout.CENTER);
			panel.add(buttons, BorderLayout.SOUTH);

			setContentPane(panel);
		}
	}

	private class HistoryCellRenderer extends JPanel implements ListCellRenderer {
		private final Hyperlink link;
		private int mouseOverIndex = -1;
		private final boolean selectionPainted;

		private static final long serialVersionUID = 1L;

		@SuppressWarnings("synthetic-access")
		public HistoryCellRenderer(boolean selectionPainted) {
			setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
			this.selectionPainted = selectionPainted;
			// Without painted selection the cell is transparent so the popup's tooltip background
			// shows through.
			setOpaque(selectionPainted);
			link = new Hyperlink();
			link.setHorizontalAlignment(SwingConstants.LEADING);
			link.setHorizontalTextPosition(SwingConstants.TRAILING);
			// About an eighth of the font size above and below each row, e.g. 12 gives 2 after
			// rounding 1.5.
			final int verticalGap = Math.round(link.getFont().getSize2D() / 8f);
			Insets insets = RollingMessagePanel.this.getInsets();
			// Left and right padding copy the panel insets so row text aligns with the panel text.
			link.setBorder(new EmptyBorder(verticalGap, insets.left, verticalGap, insets.right));
			add(link);
			add(Box.createHorizontalGlue());
		}

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			final Message message = (Message) value;
			link.setText(null != value ? message.getMessage() : "");
			link.setIcon(null != value ? message.getIcon() : null);
			// A row looks and acts as a link only while hovered, and only if its message has
			// details.
			final boolean hasDetails = null != message && message.hasDetails() && mouseOverIndex == index;
			link.setLinkEnabled(hasDetails);
			link.setUnderlineActive(hasDetails);
			if (selectionPainted) {
				if (isSelected) {
					setBackground(list.getSelectionBackground());
					link.setForeground(list.getSelectionForeground());
				} else {
					setBackground(list.getBackground());
					link.setForeground(list.getForeground());
				}
			}
			return this;
		}

		/**
		 * Repaints both the previously and the newly hovered cell; -1 means no cell and is
		 * skipped.
		 */
		public void setMouseOverIndex(JList list, int mouseOverIndex) {
			if (mouseOverIndex != this.mouseOverIndex) {
				if (this.mouseOverIndex >= 0) {
					list.repaint(list.getCellBounds(this.mouseOverIndex, this.mouseOverIndex));
				}
				this.mouseOverIndex = mouseOverIndex;
				if (this.mouseOverIndex >= 0) {
					list.repaint(list.getCellBounds(this.mouseOverIndex, this.mouseOverIndex));
				}
			}
		}
	}
}
