/*
 * Drives InvoiceService's invoice list, invoice detail and price disclosure calls and checks the
 * answers. Each call goes out in a FrontRequest envelope. The helpers unwrap each FrontResponse
 * into a plain list of invoice numbers or item names. They assert code "1" before reading the
 * body, so a failed call stops the test there with a clear mismatch instead of a null pointer.
 */
package com.tormeria.wisdommedical.service;

import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tormeria.hkdhisfront.appoint.FeeDetailListVo;
import com.tormeria.hkdhisfront.appoint.InvoiceInfo;
import com.tormeria.hkdhisfront.appoint.ReponseFeeDetailRecordVo;
import com.tormeria.hkdhisfront.appoint.ReponseInvoiceDetailVo;
import com.tormeria.hkdhisfront.appoint.ReponseInvoiceInfoVo;
import com.tormeria.hkdhisfront.appoint.RequestCardNoVo;
import com.tormeria.hkdhisfront.base.FrontRequest;
import com.tormeria.hkdhisfront.base.FrontResponse;
import com.tormeria.wisdommedical.JobTest;
import com.tormeria.wisdommedical.pojo.vo.ReponseItemsVo;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * J29: electronic invoices and price disclosure through InvoiceService, answered by the HIS stand-in.
 */
class InvoiceServiceJobsTest extends JobTest {

    @Autowired
    private InvoiceService invoiceService;

    /**
     * Each request gets its own random transaction id; the body is passed through as given.
     */
    private static <T> FrontRequest<T> request(T body) {
        FrontRequest<T> request = new FrontRequest<>();
        request.setTransactionId(UUID.randomUUID().toString());
        request.setBody(body);
        return request;
    }

    /**
     * Any argument may be null: the list call below fills only the ID card and bus type, and the
     * detail call only the invoice number.
     */
    private static RequestCardNoVo card(String cardNo, String cardId, String busType, String invoiceNo) {
        RequestCardNoVo vo = new RequestCardNoVo();
        vo.setCardNo(cardNo);
        vo.setCardID(cardId);
        vo.setBusType(busType);
        vo.setInvoiceNo(invoiceNo);
        return vo;
    }

    /**
     * A null name means no filter and null paging values mean no paging, as the last test relies
     * on.
     */
    private List<String> priceItems(String itemName, Integer pageNum, Integer pageSize) {
        ReponseItemsVo items = new ReponseItemsVo();
        items.setItemName(itemName);
        items.setPageNum(pageNum);
        items.setPageSize(pageSize);
        FrontResponse<ReponseFeeDetailRecordVo> response = invoiceService.priceDisclosure(request(items));
        assertEquals("1", response.getCode());
        // Names keep the order of the response, so Hamcrest contains() in the test checks order as
        // well as content.
        return response.getBody().getFeeDetailList().stream().map(FeeDetailListVo::getItemName).collect(Collectors.toList());
    }

    private static List<String> invoiceNos(FrontResponse<ReponseInvoiceInfoVo> response) {
        assertEquals("1", response.getCode());
        return response.getBody().getElecInvoice().stream().map(InvoiceInfo::getInvoiceNo).collect(Collectors.toList());
    }

    /** bus type 2: the invoices of every inpatient number of the ID card, merged; the details asked for by number */
    @Test
    void j29InvoicesMergedAcrossInpatientNumbers() {
        // The two invoice numbers may arrive in either order after merging, hence
        // containsInAnyOrder.
        List<String> merged = invoiceNos(invoiceService.invoiceList(request(card(null, "62030219750312001X", "2", null))));
        assertThat(merged, containsInAnyOrder("ZYFP00000001", "ZYFP00000002"));
        FrontResponse<ReponseInvoiceDetailVo> details = invoiceService.invoiceDetails(request(card(null, null, null, "ZYFP00000001")));
        assertEquals("1", details.getCode());
    }

    /** name filter (substring) then paging, 1-based page number: "超" matches 3 items, pages of 2; no filter, no paging: all */
    @Test
    void priceDisclosureFilteredByNameAndPaged() {
        // The substring "彩超" matches two items, returned in this order.
        assertThat(priceItems("彩超", null, null), contains("腹部彩超", "心脏彩超"));
        // "超" matches three items; with 1-based pages of 2, page 1 holds items 1 and 2.
        assertThat(priceItems("超", 1, 2), contains("腹部彩超", "心脏彩超"));
        // Page 2 of size 2 starts at item 3, the last of the three matches, so it holds one name.
        assertThat(priceItems("超", 2, 2), contains("妇科B超"));
        List<String> all = priceItems(null, null, null);
        // The unfiltered list must hold every "超" match and more than three names; the list is
        // printed if the check fails.
        assertTrue(all.containsAll(priceItems("超", null, null)) && all.size() > 3, all.toString());
    }
}
