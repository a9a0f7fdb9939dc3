/*
 * Receives an XML message, parses it with XmlUtils into a multimap from path-style keys to values,
 * and routes it by its event code. commonApi first parses under the ClinicalDocument root and
 * falls back to PORX_IN010650UV when that yields nothing, passing a type flag (1 or 2) so
 * platformPushMain knows which key holds the code. For JH0421 it builds an appointment record from
 * the clinical document, hands the push to the task executor, and returns a fixed acknowledgement.
 * Every other code produces an empty reply. The helpers read the first value under a key, parse
 * compact timestamps, and find a user id from the patient's registration list.
 */
package com.tormeria.wisdommedical.service.impl;

import com.tormeria.wisdommedical.mapper.InpatientCheckRecordEntityMapper;
import com.tormeria.wisdommedical.model.AppointmentRecordEntity;
import com.tormeria.wisdommedical.pojo.vo.AppointmentRecordVo;
import com.tormeria.wisdommedical.pojo.vo.push.PlatformPushMainRequestVO;
import com.tormeria.wisdommedical.service.ApiCommonService;
import com.tormeria.wisdommedical.service.AppointmentService;
import com.tormeria.wisdommedical.service.PushService;
import com.tormeria.wisdommedical.util.XmlUtils;
import com.google.common.collect.Multimap;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.task.TaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
* Description: 通用接口处理
*/
@Service
public class ApiCommonServiceImpl implements ApiCommonService {

    private static final Logger log = LoggerFactory.getLogger(ApiCommonServiceImpl.class);

    @Autowired
    private TaskExecutor taskExecutor;

    @Autowired
    private AppointmentService appointmentService;

    @Autowired
    private PushService pushService;

    @Autowired
    private InpatientCheckRecordEntityMapper inpatientCheckRecordEntityMapper;

    /**
     * Fixed acknowledgement XML returned as is for each JH0421 message; no value in it is taken
     * from the incoming request.
     */
    private static String jh0421Acknowledgement = "<MCCI_IN000002UV01 xmlns=\"urn:hl7-org:v3\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" ITSVersion=\"XML_1.0\" xsi:schemaLocation=\"urn:hl7-org:v3 ../multicacheschemas/MCCI_IN000002UV01.xsd\">\n" +
            "<!--  消息ID extension请使用GUID生成 -->\n" +
            "<id root=\"2.16.156.10011.0\" extension=\"1F1E1169-7205-40F5-8D6D-8BC4B0592030\"/>\n" +
            "<!--  消息创建时间  -->\n" +
            "<creationTime value=\"20150701000000\"/>\n" +
            "<!--  服务标识,extension为唯一事件编码，区分服务事件  -->\n" +
            "<interactionId root=\"2.16.840.1.113883.1.6\" extension=\"JH0421\"/>\n" +
            "<!--  消息用途: P(Production); D(Debugging); T(Training)  -->\n" +
            "<processingCode code=\"P\"/>\n" +
            "<!--  消息处理模式: \"取值可以为以下列出值中任意一个，正式使用时设置为\"\"T\"\"A(Archive);I(Initial load); R(Restore from archive); T(Current processing)\"  -->\n" +
            "<processingModeCode code=\"R\"/>\n" +
            "<!--  消息应答: \"取值可以为以下列出值中任意一个，正式使用时设置为\"\"NE\"\"AL(Always); ER(Error/reject only); NE(Never)\" -->\n" +
            "<acceptAckCode code=\"AL\"/>\n" +
            "<!--  接受者  -->\n" +
            "<receiver typeCode=\"RCV\">\n" +
            "<!--  接受设备/应用  -->\n" +
            "<device classCode=\"DEV\" determinerCode=\"INSTANCE\">\n" +
            "<!--  接收系统ID -->\n" +
            "<id>\n" +
            "<item root=\"2.16.156.10011.2.5.1.3\" extension=\" \"/>\n" +
            "</id>\n" +
            "</device>\n" +
            "</receiver>\n" +
            "<!--  发送者  -->\n" +
            "<sender typeCode=\"SND\">\n" +
            "<!--  发送设备/应用  -->\n" +
            "<device classCode=\"DEV\" determinerCode=\"INSTANCE\">\n" +
            "<!--  发送系统ID -->\n" +
            "<id>\n" +
            "<item root=\"2.16.156.10011.2.5.1.3\" extension=\" \"/>\n" +
            "</id>\n" +
            "</device>\n" +
            "</sender>\n" +
            "<!-- typeCode 为处理结果，AA表示成功 AE 表示失败 -->\n" +
            "<acknowledgement typeCode=\"AA\">\n" +
            "<targetMessage>\n" +
            "<!--  请求消息ID -->\n" +
            "<id extension=\"\"/>\n" +
            "</targetMessage>\n" +
            "<acknowledgementDetail>\n" +
            "<!--  处理结果说明 -->\n" +
            "<text> 处理结果说明</text>\n" +
            "</acknowledgementDetail>\n" +
            "</acknowledgement>\n" +
            "</MCCI_IN000002UV01>";



    @Override
    public String commonApi(String xml) {
        Integer type;
        log.info("调用的入参为：" + xml);
        Multimap<String, String> retMap;

        // An empty map from the ClinicalDocument parse is taken to mean the message has the other
        // root; type 2 then makes platformPushMain read the interaction id instead of the document
        // type id.
        retMap = XmlUtils.xmlParser(xml, "ClinicalDocument");
        if (retMap.isEmpty()) {
            retMap = XmlUtils.xmlParser(xml, "PORX_IN010650UV");
            type = 2;
        } else {
            type = 1;
        }

        return platformPushMain(retMap, type);
    }


    /**
     * Returns the reply body: the acknowledgement for JH0421, and an empty string for a missing
     * code, JH0308 or any other code.
     */
    public String platformPushMain(Multimap<String, String> retMap, Integer type) {
        String code = "";
        if (type == 1) {
            code = getStringByCollection("->ClinicalDocument->typeId=>extension", retMap);
        } else {
            code = getStringByCollection("->PORX_IN010650UV->interactionId=>extension", retMap);
        }
        String reply = "";
        // A missing code comes back as an empty string, so the switch is skipped and the reply
        // stays empty.
        if (!StringUtils.isEmpty(code)) {
            switch (code) {
                case "JH0421":
                    AppointmentRecordEntity appointmentRecordEntity =  buildJH0421Record(retMap);
                    // The record, including the user id lookup, is built on the calling thread
                    // before submission; only the push runs on the task executor, so the
                    // acknowledgement is returned without waiting for it.
                    taskExecutor.execute(()->pushService.inspectionNoticeMsgPush(appointmentRecordEntity));

                    reply = jh0421Acknowledgement;
                    break;
                // JH0308 falls through to default and, like any unknown code, leaves the reply
                // empty.
                case "JH0308":
                default:
            }
        }

        return reply;
    }

    /**
     * Each field is read as String.valueOf of the Guava value collection, which prints like "[a,
     * b]"; substring(1, length - 1) strips the brackets, so several values stay joined by ", " and
     * an absent key ("[]") gives "".
     */
    public  AppointmentRecordEntity buildJH0421Record(Multimap<String, String> retMap){
        AppointmentRecordEntity appointmentRecordEntity = new AppointmentRecordEntity();
        String extension = String.valueOf(retMap.get("->ClinicalDocument->recordTarget->patientRole->id=>extension"));
        System.out.println(extension);
        String ids = extension.substring(1, extension.length() - 1);
        System.out.println(ids);
        // Only the first id is used as the card number, e.g. "[123456, 789]" becomes "123456,
        // 789", splits on the comma, and the trimmed first part is "123456".
        String[] idList = ids.split(",");
        System.out.println(idList);
        for (int i = 0; i < idList.length; i++) {
            System.out.println(idList[i].trim());
        }

        String cardNo = idList[0].trim();
        appointmentRecordEntity.setPatientCardNo(cardNo);
        String name = String.valueOf(retMap.get("->ClinicalDocument->recordTarget->patientRole->patient->name"));
        // Strips the brackets from the collection text, e.g. "[Zhang San]" becomes "Zhang San";
        // the doctor and department names below are handled the same way.
        appointmentRecordEntity.setPatientName(name.trim().substring(1, name.length() - 1));
        System.out.println(name.trim().substring(1, name.length() - 1));
        String docName = String.valueOf(retMap.get("->ClinicalDocument->author->assignedAuthor->assignedPerson->name"));
        appointmentRecordEntity.setDocName(docName.trim().substring(1, docName.length() - 1));
        System.out.println(docName.trim().substring(1, docName.length() - 1));
        String deptName = String.valueOf(retMap.get("->ClinicalDocument->participant->associatedEntity->scopingOrganization->name"));
        appointmentRecordEntity.setDeptName(deptName.substring(1, deptName.length() - 1));
        System.out.println(deptName.substring(1, deptName.length() - 1));
        String time = String.valueOf(retMap.get("->ClinicalDocument->effectiveTime=>value"));
        System.out.println(time.substring(1, time.length() - 1));
        // effectiveTime must be yyyyMMddHHmmss, e.g. "20240101083000". When parsing fails,
        // dateFormatter returns null and the visit date is left empty.
        LocalDateTime date = dateFormatter(time.substring(1, time.length() - 1));
        System.out.println(date);
        // The visit date is stored in LocalDateTime.toString form, e.g. "20240101083000" becomes
        // "2024-01-01T08:30", because seconds are dropped when they are zero.
        appointmentRecordEntity.setAdmDate(null == date ? null : date.toString());
        // The user id is looked up by the first card number and is "" when no registration is
        // found.
        String userId = getUserId(cardNo);
        appointmentRecordEntity.setUserId(userId);

        return appointmentRecordEntity;
    }


    /**
     * 日期格式转换工具
     *
      * @param time
     */
    public static LocalDateTime dateFormatter(String time){
        //创建一个DateTimeFormatter
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

        // The pattern needs exactly 14 digits. Any parse failure, including null input, is caught
        // and turns into a null result rather than an exception.
        try {
            //将字符串转换成LocalDateTime对象
            LocalDateTime dateTime = LocalDateTime.parse(time, formatter);
            System.out.println("解析后的日期时间: " + dateTime);
            return dateTime;
        } catch (Exception e) {
            System.out.println("解析时间字符串时出错: " + e.getMessage());
            return null;
        }
    }


    /**
     * 获取用户id
     *
     * @param cardNo
     */
    public String getUserId(String cardNo){
        List<AppointmentRecordVo> list = new ArrayList<>();
        try {
            // If this call throws, list stays empty and the user id stays "".
            list = appointmentService.getMyRegistrationList(cardNo);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String userId = "";

        // Only the first registration's user id is used; an empty list leaves the result as "".
        for (AppointmentRecordVo appointmentRecordVo : list) {
            userId = appointmentRecordVo.getUserId();
            break;
        }
        return userId;
    }


    /**
     * Guava returns an empty collection for an absent key, so this returns the first value in the
     * multimap's order, or "" when the key has none.
     */
    public String getStringByCollection(String key, Multimap<String, String> retMap) {
        Collection<String> collection = retMap.get(key);
        //Iterator迭代器
        Iterator<String> iterator = collection.iterator();
        if (iterator.hasNext()) {
            //如果集合当中有数据，则返回
            String value = iterator.next();
            System.out.println(value);
            return value;
        }
        return "";
    }

    public List<String> getListByCollection(String key, Multimap<String, String> retMap) {
        Collection<String> collection = retMap.get(key);
        // Copies every value under the key into a new list; an absent key gives an empty list.
        List<String> list = new ArrayList<>(collection);
        return list;
    }


    /**
     * Builds a push request from a PORX_IN010370UV message. Each field is set only when its key
     * yields a non-empty value, so fields with no data keep the request object's defaults.
     */
    public void prescriptionPush(Multimap<String, String> retMap) {

        PlatformPushMainRequestVO platformPushMainRequestVO = new PlatformPushMainRequestVO();

        //DeptCode
        String deptCode = getStringByCollection("->PORX_IN010370UV ->controlActProcess ->subject ->combinedMedicationRequest ->author ->assignedEntity ->representedOrganization ->id->item =>extension", retMap);
        if (!StringUtils.isEmpty(deptCode)) {
            platformPushMainRequestVO.setDeptCode(deptCode);
        }
        //DeptName
        String deptName = getStringByCollection("->PORX_IN010370UV ->controlActProcess ->subject ->combinedMedicationRequest ->author ->assignedEntity ->representedOrganization ->name ->item ->part =>value", retMap);
        if (!StringUtils.isEmpty(deptName)) {
            platformPushMainRequestVO.setDeptName(deptName);
        }

        //DoctorCode
        String doctorCode = getStringByCollection("->PORX_IN010370UV ->controlActProcess ->subject ->combinedMedicationRequest ->author ->assignedEntity ->id ->item =>extension", retMap);
        if (!StringUtils.isEmpty(doctorCode)) {
            platformPushMainRequestVO.setDoctorCode(doctorCode);
        }
        //DoctorName
        String doctorName = getStringByCollection("->PORX_IN010370UV ->controlActProcess ->subject ->combinedMedicationRequest ->author ->assignedEntity ->assignedPerson ->name ->item->part =>value", retMap);
        if (!StringUtils.isEmpty(doctorName)) {
            platformPushMainRequestVO.setDoctorName(doctorName);
        }

        //处方单号
        //PresNo
        String presNo = getStringByCollection("->PORX_IN010370UV ->controlActProcess ->subject ->combinedMedicationRequest ->author ->assignedEntity ->assignedPerson ->name ->item->part =>value", retMap);
        if (!StringUtils.isEmpty(presNo)) {
            platformPushMainRequestVO.setPresNo(presNo);
        }

        // The channel id is set unconditionally, whatever the message holds.
        platformPushMainRequestVO.setChannelId("900001");

        String patientName = getStringByCollection("->PORX_IN010370UV ->controlActProcess ->subject ->combinedMedicationRequest ->author ->assignedEntity ->assignedPerson ->name ->item->part =>value", retMap);
        if (!StringUtils.isEmpty(patientName)) {
            platformPushMainRequestVO.setDoctorCode(patientName);
        }

    }



}
