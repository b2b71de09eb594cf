/*
 * Mutable group of VideoItems with a title, subtitle, id and checked flag. create sets only the
 * id, title and subtitle; videos and checked are filled through the public fields.
 */
package app.event;

import com.tellalia.txb.erge.model.VideoItem;

import java.util.List;

public class VideoGroup
{
    public String title;
    public String subtitle;
    public int id;
    public List<VideoItem> videos;

    public boolean checked;

    /**
     * Passes straight to the private constructor, so a new group starts with videos null and
     * checked false.
     */
    public static VideoGroup create( int id, final String title, final String subtitle )
    {
        return new VideoGroup( id, title, subtitle );
    }


    private VideoGroup( int id, final String title, final String subtitle )
    {
        this.title = title;
        this.id = id;
        this.subtitle = subtitle;
    }

    public void setTitle( String title )
    {
        this.title = title;
    }

    public void setId( int id )
    {
        this.id = id;
    }

    public void setSubtitle( String subtitle )
    {
        this.subtitle = subtitle;
    }
}
