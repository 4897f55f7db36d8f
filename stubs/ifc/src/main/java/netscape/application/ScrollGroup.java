// Stand-in for Netscape IFC (Internet Foundation Classes) ScrollGroup: a border,
// a clipping scroll view holding the content view, and an optional vertical scroll
// bar (drag the knob, click the track, or turn the mouse wheel).
package netscape.application;

/**
 * This stub scrolls only vertically, by moving the content view's y; IFC's ScrollGroup also offers
 * a horizontal scroll bar, which has no counterpart here.
 */
public class ScrollGroup extends View {
    static final int BAR_WIDTH = 16;

    private View scrollView = new View();
    private View contentView;
    private VertScrollBar scrollBar = new VertScrollBar(this);
    private boolean hasVertScrollBar;
    private Border border = BezelBorder.loweredBezel();

    public ScrollGroup() {
        this(0, 0, 100, 100);
    }

    public ScrollGroup(Rect rect) {
        this(rect.x, rect.y, rect.width, rect.height);
    }

    public ScrollGroup(int x, int y, int width, int height) {
        super(x, y, width, height);
        addSubview(scrollView);
        layoutViews();
    }

    public View scrollView() {
        return scrollView;
    }

    public void setContentView(View view) {
        if (contentView != null)
            contentView.removeFromSuperview();
        contentView = view;
        if (view != null) {
            scrollView.addSubview(view);
            view.moveTo(0, 0);
        }
    }

    public View contentView() {
        return contentView;
    }

    public void setHasVertScrollBar(boolean flag) {
        if (flag == hasVertScrollBar) {
            clampScroll();
            return;
        }
        hasVertScrollBar = flag;
        if (flag)
            addSubview(scrollBar);
        else
            scrollBar.removeFromSuperview();
        layoutViews();
    }

    public boolean hasVertScrollBar() {
        return hasVertScrollBar;
    }

    public void setBorder(Border border) {
        this.border = border;
        layoutViews();
    }

    public void setBackgroundColor(Color color) {
        super.setBackgroundColor(color);
        scrollView.setBackgroundColor(color);
    }

    public void didSizeBy(int dw, int dh) {
        layoutViews();
    }

    private void layoutViews() {
        int l = 0, t = 0, r = 0, b = 0;
        if (border != null) {
            l = border.leftMargin(); t = border.topMargin(); r = border.rightMargin(); b = border.bottomMargin();
        }
        int bar = hasVertScrollBar ? BAR_WIDTH : 0;
        scrollView.setBounds(l, t, Math.max(bounds.width - l - r - bar, 0), Math.max(bounds.height - t - b, 0));
        scrollBar.setBounds(bounds.width - r - bar, t, bar, Math.max(bounds.height - t - b, 0));
        clampScroll();
        addDirtyRect(null);
    }

    int scrollOffset() {
        return contentView == null ? 0 : -contentView.bounds.y;
    }

    int maxScroll() {
        return contentView == null ? 0 : Math.max(contentView.bounds.height - scrollView.bounds.height, 0);
    }

    void scrollTo(int offset) {
        if (contentView == null)
            return;
        offset = Math.max(0, Math.min(offset, maxScroll()));
        if (offset != scrollOffset()) {
            contentView.moveTo(contentView.bounds.x, -offset);
            scrollView.addDirtyRect(null);
            scrollBar.addDirtyRect(null);
        }
    }

    private void clampScroll() {
        scrollTo(scrollOffset());
    }

    public void scrollBy(int dy) {
        scrollTo(scrollOffset() + dy);
    }

    /** Scrolls so that rect (content view coordinates) shows. */
    public void scrollRectToVisible(Rect rect) {
        int top = scrollOffset(), h = scrollView.bounds.height;
        if (rect.y < top)
            scrollTo(rect.y);
        else if (rect.y + rect.height > top + h)
            scrollTo(rect.y + rect.height - h);
    }

    int lineHeight() {
        return contentView instanceof ListView ? Math.max(((ListView)contentView).rowHeight(), 1) : 16;
    }

    public void drawView(Graphics g) {
        super.drawView(g);
        if (border != null)
            border.drawInRect(g, 0, 0, bounds.width, bounds.height);
    }
}

/** The vertical scroll bar of a ScrollGroup. */
class VertScrollBar extends View {
    private ScrollGroup group;
    private int grabY = -1;

    VertScrollBar(ScrollGroup group) {
        this.group = group;
    }

    private Rect knob() {
        int h = bounds.height, content = group.maxScroll() + h;
        if (content <= h || h <= 0)
            return new Rect(1, 0, bounds.width - 2, h);
        int kh = Math.max(h * h / content, 12);
        int ky = (h - kh) * group.scrollOffset() / Math.max(group.maxScroll(), 1);
        return new Rect(1, ky, bounds.width - 2, kh);
    }

    public void drawView(Graphics g) {
        g.setColor(Color.gray);
        g.fillRect(0, 0, bounds.width, bounds.height);
        Rect k = knob();
        g.drawBezel(k.x, k.y, k.width, k.height, false, Color.lightGray);
    }

    public boolean mouseDown(MouseEvent event) {
        Rect k = knob();
        if (k.contains(event.x, event.y)) {
            grabY = event.y - k.y;
            return true;
        }
        int page = Math.max(bounds.height - group.lineHeight(), group.lineHeight());
        group.scrollBy(event.y < k.y ? -page : page);
        return false;
    }

    public void mouseDragged(MouseEvent event) {
        Rect k = knob();
        int room = bounds.height - k.height;
        if (grabY >= 0 && room > 0)
            group.scrollTo((event.y - grabY) * group.maxScroll() / room);
    }

    public void mouseUp(MouseEvent event) {
        grabY = -1;
    }
}
