/*
 * Wraps Spring RestTemplate for HTTP calls: get fetches a body as text and returns it as a String,
 * a fastjson JSONObject or a bean, post sends an object and parses the reply as JSON, and postFile
 * uploads one file as a multipart form. Each method creates its own RestTemplate and keeps no
 * state between calls.
 */
package com.calvatro.weixin.mp.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class HttpUtil {

    private HttpUtil(){}

    private static final Logger LOGGER = LoggerFactory.getLogger(HttpUtil.class);

    /**
     * An empty body throws a RuntimeException after an error log, and non-2xx statuses already
     * throw from RestTemplate's default error handler. Passing String.class returns the raw text,
     * JSONObject.class the parsed tree, and any other type is filled by fastjson from matching
     * property names.
     */
    public static <T> T get(String url,Class<T> clazz){

        RestTemplate restTemplate =new RestTemplate();
        LOGGER.debug("get请求URL："+url);
        String result = restTemplate.getForObject(url,String.class);
        if(result == null){
            LOGGER.error("get请求URL："+url+"，返回值为空");
            throw new RuntimeException("get请求URL："+url+"，返回值为空");
        }
        LOGGER.debug("get请求URL："+url+"，返回值："+result);
        if(clazz.equals(String.class)){
            return (T)result;
        }else if (clazz.equals(JSONObject.class)){
            return (T)JSON.parseObject(result);
        }else {
            return JSON.parseObject(result).toJavaObject(clazz);
        }
    }

    public static JSONObject get(String url){
        return get(url,JSONObject.class);
    }

    public static JSONObject post(String url, Object param ){

        RestTemplate restTemplate =new RestTemplate();
        LOGGER.debug("post请求URL："+url+"，入参："+JSON.toJSONString(param));
        // RestTemplate's message converters serialize param for the request; the fastjson string
        // above is built only for the log line.
        String result = restTemplate.postForObject(url,param,String.class);
        if(result == null){
            LOGGER.error("post请求URL："+url+"，返回值为空");
            throw new RuntimeException("post请求URL："+url+"，返回值为空");
        }
        LOGGER.debug("post请求URL："+url+"，返回值："+result);

        return JSON.parseObject(result);
    }

    public static JSONObject postFile(String url, File file) throws IOException {
        RestTemplate restTemplate =new RestTemplate();
        HttpHeaders headers = new HttpHeaders();
        headers.add("Accept", MediaType.APPLICATION_JSON.toString());
        headers.setContentType(MediaType.parseMediaType("multipart/form-data;charset=UTF-8"));
        // 文件
        MultiValueMap<String, Object> param = new LinkedMultiValueMap<>();
        FileSystemResource resource = new FileSystemResource(file);
        // The part is named media and carries the file content through FileSystemResource, which
        // reads the file when the request body is written.
        param.add("media", resource);

        HttpEntity<MultiValueMap<String, Object>> formEntity = new HttpEntity<>(param, headers);
        ResponseEntity<String> responseEntity = restTemplate.postForEntity(url, formEntity,String.class);
        JSONObject jsonObject = JSON.parseObject(responseEntity.getBody());
        LOGGER.debug("上传文件请求URL："+url+"，返回值："+jsonObject.toJSONString());
        return jsonObject;
    }
}
