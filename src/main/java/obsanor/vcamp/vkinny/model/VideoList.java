/*
 * Holds one page of Video results with page number, page size, total pages and total count,
 * storing each value exactly as passed.
 */
package obsanor.vcamp.vkinny.model;

import java.util.ArrayList;

public class VideoList {

    public int page;

    public int countPerPage;

    public int totalPage;

    public int totalCount;

    public ArrayList<Video> contents;

    public VideoList(int page, int countPerPage, int totalPage, int totalCount, ArrayList<Video> videos){

        this.page = page;
        this.countPerPage = countPerPage;
        this.totalPage = totalPage;
        this.totalCount = totalCount;
        this.contents = videos;
    }

}
