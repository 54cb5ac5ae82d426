/*
 * Wraps a list of album items as an event object. Items can be appended one at a time, and the
 * list is created on the first append if none was given.
 */
package dk.velberel.nemfoto;

import dk.velberel.nemfoto.album.AlbumItem;

import java.util.ArrayList;
import java.util.List;

public class AlbumItemEvent {

    public List<AlbumItem> albumImages;

    public AlbumItemEvent(List<AlbumItem> albumImages){
        this.albumImages = albumImages;
    }

    public void appendAlbumItems(AlbumItem item){
        if(albumImages == null){
            albumImages = new ArrayList<>();
        }

        albumImages.add(item);
    }

    public List<AlbumItem> getAlbumItems(){
        return albumImages;
    }

    public void setAlbumItems(List<AlbumItem> albumImages) {
        this.albumImages = albumImages;
    }
}
