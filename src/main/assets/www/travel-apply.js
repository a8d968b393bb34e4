// The travel application page that TravelApplyActivity opens as
// index.html#/travelApply/<json>, the JSON holding the server (netWork.url), the login (header is
// the login cookie, body the phone and token) and the application's pk when one is opened.
(function () {
  var prefix = '#/travelApply/';
  var request = {};
  if (location.hash.indexOf(prefix) === 0) {
    try {
      request = JSON.parse(decodeURIComponent(location.hash.substring(prefix.length)));
    } catch (e) {
      request = {};
    }
  }
  var server = (request.netWork && request.netWork.url) || '/';
  var login = request.body || {};
  var pk = (request.parameter && request.parameter.pk) || '';
  var fields = ['descript', 'city', 'startDate', 'endDate', 'money'];
  var submitted = false;

  function status(text) {
    document.getElementById('status').textContent = text;
  }

  function post(path, body, done) {
    var xhr = new XMLHttpRequest();
    xhr.open('POST', server + path + '?phone=' + encodeURIComponent(login.phone || '') +
        '&token=' + encodeURIComponent(login.token || ''));
    xhr.setRequestHeader('Content-Type', 'text/plain;charset=UTF-8');
    xhr.onload = function () {
      var reply = {};
      try { reply = JSON.parse(xhr.responseText); } catch (e) { reply = {}; }
      if (reply.code === '0') {
        done(reply);
      } else {
        status(reply.information || '请求失败');
      }
    };
    xhr.onerror = function () { status('网络错误，请稍后重试'); };
    xhr.send(JSON.stringify(body));
  }

  function show(application) {
    fields.forEach(function (name) {
      document.getElementById(name).value = application[name] || '';
    });
    submitted = application.status === 'submitted';
    fields.forEach(function (name) { document.getElementById(name).disabled = submitted; });
    document.getElementById('save').disabled = submitted;
    document.getElementById('submit').disabled = submitted;
    status(submitted ? '已提交' : '');
  }

  function values() {
    var body = { pk: pk };
    fields.forEach(function (name) { body[name] = document.getElementById(name).value; });
    return body;
  }

  function save(then) {
    if (!document.getElementById('apply').reportValidity()) {
      return;
    }
    post('travelApply/save', values(), function (reply) {
      pk = reply.pk;
      status('已保存');
      if (then) { then(); }
    });
  }

  function close() {
    if (window.AndroidWindow && window.AndroidWindow.closeWindow) {
      window.AndroidWindow.closeWindow();
    } else {
      history.back();
    }
  }

  window.ANDROID_GO_BACK = close;
  document.getElementById('close').onclick = close;
  document.getElementById('save').onclick = function () { save(); };
  document.getElementById('submit').onclick = function () {
    save(function () {
      post('travelApply/submit', { pk: pk }, function (reply) {
        show(reply.information);
      });
    });
  };
  if (pk) {
    post('travelApply/get', { pk: pk }, function (reply) { show(reply.information); });
  }
}());
